package com.calvenia.uikit.util;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ImageUtils;

import java.io.File;
import java.io.IOException;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Saves a bitmap to the device's picture album in the given format and emits the saved file;
 * fails with an IOException when it could not be saved.
 */
public final class SaveBitmapOnSubscribe implements SingleOnSubscribe<File> {
    public final Bitmap.CompressFormat format;
    public final Bitmap bitmap;

    public SaveBitmapOnSubscribe(Bitmap.CompressFormat format, Bitmap bitmap) {
        this.format = format;
        this.bitmap = bitmap;
    }

    @Override
    public void subscribe(SingleEmitter<File> emitter) {
        File file = ImageUtils.save2Album(bitmap, format);
        if (file == null) {
            emitter.onError(new IOException("failed to save the bitmap to the album"));
        } else {
            emitter.onSuccess(file);
        }
    }
}
