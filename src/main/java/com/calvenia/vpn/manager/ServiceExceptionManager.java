/*
 * Tells the user that the VPN service failed, with at most one dialog per activity
 * (ServiceExceptionDialogCallback). Shown on the activity in front.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ServiceExceptionManager {
    private static volatile ServiceExceptionManager instance;

    /**
     * The dialog shown on each activity; weak keys let destroyed activities drop out, and the
     * dialog is held weakly too, since it holds its activity.
     */
    public final WeakHashMap<Activity, WeakReference<CommonWhiteDialog>> dialogs = new WeakHashMap<>();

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
