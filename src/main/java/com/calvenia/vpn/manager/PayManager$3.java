/*
 * Unregisters the pay-finish watcher (PayManager$2) once the pay-finish dialog's task has ended.
 */
package com.calvenia.vpn.manager;

import android.app.Application;

public final class PayManager$3 implements DialogManager.TaskListener {
    public final Application application;
    public final PayManager$2 callback;

    public PayManager$3(Application application, PayManager$2 callback) {
        this.application = application;
        this.callback = callback;
    }

    @Override
    public void onTaskFinished(DialogManager.DialogTask task) {
        application.unregisterActivityLifecycleCallbacks(callback);
    }
}
