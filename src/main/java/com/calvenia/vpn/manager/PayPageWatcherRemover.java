/*
 * Unregisters the pay-finish watcher (PayPageWatcher) once the pay-finish dialog's task has ended.
 */
package com.calvenia.vpn.manager;

import android.app.Application;

public final class PayPageWatcherRemover implements DialogManager.TaskListener {
    public final Application application;
    public final PayPageWatcher callback;

    public PayPageWatcherRemover(Application application, PayPageWatcher callback) {
        this.application = application;
        this.callback = callback;
    }

    @Override
    public void onTaskFinished(DialogManager.DialogTask task) {
        application.unregisterActivityLifecycleCallbacks(callback);
    }
}
