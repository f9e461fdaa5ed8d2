package com.calvenia.uikit.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.Utils;

import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Saves a bitmap to the device's picture album in the given format and emits where it was saved
 * (a file below Android Q, a media-store address from Q on, where the type must be exact:
 * ImageUtils.save2Album gives "image/*", which the media store refuses); fails with an
 * IOException when it could not be saved.
 */
public final class SaveBitmapOnSubscribe implements SingleOnSubscribe<Object> {
    public final Bitmap.CompressFormat format;
    public final Bitmap bitmap;

    public SaveBitmapOnSubscribe(Bitmap.CompressFormat format, Bitmap bitmap) {
        this.format = format;
        this.bitmap = bitmap;
    }

    @Override
    public void subscribe(SingleEmitter<Object> emitter) throws IOException {
        Object saved;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            saved = ImageUtils.save2Album(bitmap, format);
        } else {
            boolean png = format == Bitmap.CompressFormat.PNG;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + (png ? ".png" : ".jpg"));
            values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
            ContentResolver resolver = Utils.getApp().getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            saved = uri;
            if (uri != null) {
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (out == null || !bitmap.compress(format, 100, out)) {
                        saved = null;
                    }
                }
            }
        }
        if (saved == null) {
            emitter.onError(new IOException("failed to save the bitmap to the album"));
        } else {
            emitter.onSuccess(saved);
        }
    }
}
