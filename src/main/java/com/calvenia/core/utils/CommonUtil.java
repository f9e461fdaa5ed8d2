package com.calvenia.core.utils;

import android.util.Log;

/**
 * The app's logging of notes, unexpected states and caught exceptions.
 */
public final class CommonUtil {
    private static final String TAG = "CommonUtil";

    private CommonUtil() {
    }

    /**
     * Logs a note.
     */
    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Logs a state the code does not expect (e.g. an unknown type value), with the stack of the
     * caller.
     */
    public static void reportError(String message) {
        Log.e(TAG, message, new IllegalStateException(message));
    }

    /**
     * Logs a caught exception.
     */
    public static void logException(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
