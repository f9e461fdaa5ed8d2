package com.calvenia.vpn.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Reads the system clipboard.
 */
public final class ClipboardUtil {
    private ClipboardUtil() {
    }

    /**
     * The text of the clipboard's first item, or null when the clipboard holds no text.
     */
    public static String getClipText() {
        ClipboardManager manager = (ClipboardManager) Utils.getApp().getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(Utils.getApp());
        return text != null ? text.toString() : null;
    }
}
