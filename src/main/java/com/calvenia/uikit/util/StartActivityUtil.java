package com.calvenia.uikit.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Starts an intent from the top activity (or, with none, from the application as a new task),
 * treating a missing handler as a failed start rather than a crash.
 */
public final class StartActivityUtil {
    private static final String TAG = "StartActivityUtil";
    private static final StartActivityUtil INSTANCE = new StartActivityUtil();

    private StartActivityUtil() {
    }

    public static StartActivityUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @return whether an activity was started
     */
    public static boolean start(Intent intent) {
        Context context = ActivityUtils.getTopActivity();
        if (context == null) {
            context = Utils.getApp();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent, e);
            return false;
        }
    }
}
