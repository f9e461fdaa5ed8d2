/*
 * Copies plain text to the system clipboard through the application context from Utils.getApp(),
 * labelling the clip with the app's package name.
 */
package com.calvenia.uikit.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Writes plain text to the system clipboard.
 */
public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    public static void copyText(CharSequence text) {
        ClipboardManager manager = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service the copy quietly does nothing.
        if (manager == null) {
            return;
        }
        manager.setPrimaryClip(ClipData.newPlainText(Utils.getApp().getPackageName(), text));
    }
}
