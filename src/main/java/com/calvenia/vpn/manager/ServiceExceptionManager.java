/*
 * Tells the user that the VPN service failed, with at most one dialog per activity
 * (ServiceExceptionDialogCallback). Shown on the activity in front.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import java.util.WeakHashMap;

public final class ServiceExceptionManager {
    private static volatile ServiceExceptionManager instance;

    /** The dialog shown on each activity; weak keys let destroyed activities drop out. */
    public final WeakHashMap<Activity, CommonWhiteDialog> dialogs = new WeakHashMap<>();

    private ServiceExceptionManager() {
    }

    public static ServiceExceptionManager getInstance() {
        if (instance == null) {
            synchronized (ServiceExceptionManager.class) {
                if (instance == null) {
                    instance = new ServiceExceptionManager();
                }
            }
        }
        return instance;
    }

    /** Shows the dialog on the activity in front; nothing when no activity is open. */
    public void show() {
        ThreadUtils.runOnUiThread(() -> {
            Activity activity = ActivityUtils.getTopActivity();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                new ServiceExceptionDialogCallback(this).accept(activity);
            }
        });
    }
}
