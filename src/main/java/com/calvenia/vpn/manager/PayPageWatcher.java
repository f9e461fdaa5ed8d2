/*
 * Watches the screen a browser payment was started from: when that screen is destroyed the queued
 * pay-finish dialog is dropped.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Only onActivityDestroyed acts; the other lifecycle callbacks are left empty.
 */
public final class PayPageWatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * Matched by exact class, so destroying a subclass of it leaves the task alone.
     */
    public final Class<? extends Activity> clazz;
    public final DialogManager.DialogTask task;

    public PayPageWatcher(Class<? extends Activity> clazz, DialogManager.DialogTask task) {
        this.clazz = clazz;
        this.task = task;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any activity of this class counts, not only the instance the payment began on, so
        // closing another copy of that screen also drops the queued dialog.
        if (activity.getClass() == clazz) {
            task.cancel();
        }
    }
}
