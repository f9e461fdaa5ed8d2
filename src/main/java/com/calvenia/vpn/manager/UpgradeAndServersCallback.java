/*
 * Reacts to the results of the app-upgrade steps and of a server list load. type chooses the
 * branch, and notify says whether a system notification mirrors the upgrade. Types 0 and 2 receive
 * a string for an UpgradeDialogManager.Task, record it with state 1 or 2, and call proceed. Types
 * 1 and 3 handle failures by showing an error and turning the dialog's confirm button into a
 * retry. Any other type stores a loaded ServersBean through ServersProxy and publishes the change
 * in loading state.
 */
package com.calvenia.vpn.manager;

import android.os.SystemClock;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.repository.ServersLoadingStateListener;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.jsdata.phase.app.R;

import io.reactivex.functions.Consumer;

public final class UpgradeAndServersCallback implements Consumer {
    public final int type;

    public final Object target;

    /**
     * Besides controlling notifications, it is passed to task.proceed in the upgrade branches and
     * to ServersProxy.setServers in the servers branch.
     */
    public final boolean notify;

    public UpgradeAndServersCallback(Object target, boolean notify, int type) {
        this.type = type;
        this.target = target;
        this.notify = notify;
    }

    @Override
    public final void accept(Object result) {
        switch (type) {
            case 0: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) target;
                String url = (String) result;
                boolean notify = this.notify;
                if (notify) {
                    LocalNotificationManager.getInstance().cancelNotification();
                }
                // State and path are set before proceed is called, so proceed sees the new values.
                task.state = 1;
                task.path = url;
                task.proceed(notify);
                break;
            }

            case 1: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) target;
                Throwable e = (Throwable) result;
                AppUpgradeDialog dialog = task.dialog;
                if (notify) {
                    LocalNotificationManager.getInstance().cancelNotification();
                }
                // Only an ApiException with code -2 shows its own message; every other error is
                // replaced by the general upgrade-failed text.
                if (e instanceof ApiException && ((ApiException) e).code == -2) {
                    IToast toast = CentralHub.getService(IToast.class);
                    toast.showThrowable(e);
                } else {
                    IToast toast = CentralHub.getService(IToast.class);
                    Throwable t = new Throwable(Utils.getApp().getString(R.string.app_upgrade_failed));
                    toast.showThrowable(t);
                }
                // For a must-install upgrade the cancel button stays hidden, so retry is the only
                // way forward.
                if (!task.bean.getMust()) {
                    dialog.setCancelVisible(true);
                }
                // The button is enabled and relabelled retry, so one tap can try the step again.
                dialog.confirmButton.setEnabled(true);
                dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_retry));
                break;
            }

            case 2: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) target;
                String url = (String) result;
                AppUpgradeDialog dialog = task.dialog;
                // State 2 and the path are recorded before proceed, as in type 0.
                task.state = 2;
                task.path = url;
                boolean notify = this.notify;
                // Unlike the other upgrade branches, the notification here is shown with the
                // success text rather than cancelled.
                if (notify) {
                    LocalNotificationManager manager = LocalNotificationManager.getInstance();
                    String name = Utils.getApp().getString(R.string.app_name);
                    String body = Utils.getApp().getString(R.string.app_notification_body_download_success);
                    manager.showNotification(name, body);
                }
                dialog.confirmButton.setEnabled(true);
                dialog.setConfirmText(Utils.getApp().getString(R.string.app_upgrade_dialog_install));
                task.proceed(notify);
                break;
            }

            // Handles failure exactly as type 1 does.
            case 3: {
                UpgradeDialogManager.Task task = (UpgradeDialogManager.Task) target;
                Throwable e = (Throwable) result;
                AppUpgradeDialog dialog = task.dialog;
                if (notify) {
                    LocalNotificationManager.getInstance().cancelNotification();
                }
                if (e instanceof ApiException && ((ApiException) e).code == -2) {
                    IToast toast = CentralHub.getService(IToast.class);
                    toast.showThrowable(e);
                } else {
                    IToast toast = CentralHub.getService(IToast.class);
                    Throwable t = new Throwable(Utils.getApp().getString(R.string.app_upgrade_failed));
                    toast.showThrowable(t);
                }
                if (!task.bean.getMust()) {
                    dialog.setCancelVisible(true);
                }
                dialog.confirmButton.setEnabled(true);
                dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_retry));
                break;
            }

            default: {
                ServersManager manager = (ServersManager) target;
                ServersBean bean = (ServersBean) result;
                ILogger logger = CentralHub.getService(ILogger.class);
                logger.log("com.calvenia.datacenter.manager.ServersManager", "Load servers success.");
                // elapsedRealtime counts up steadily and ignores wall-clock changes, so it can
                // measure the time since the last load.
                manager.lastLoadTime = SystemClock.elapsedRealtime();
                ServersProxy proxy = ServersProxy.getInstance();
                proxy.setServers(bean, notify);
                // The event is posted only when the state changes into 2, so repeated successful
                // loads do not post it again.
                if (manager.loadingState != 2) {
                    manager.loadingState = 2;
                    ServersLoadingStateListener vpnRepository = manager.listener;
                    // Without a listener the state still changes, but no event is posted.
                    if (vpnRepository != null) {
                        EventDispatcher dispatcher = vpnRepository.dispatcher;
                        CentralHub.getService(ILogger.class)
                                .log("com.calvenia.datacenter.repository.VPNRepository", "onServersLoadingStateChanged: 2");
                        dispatcher.getBus().post(new ServersLoadingStateChangedEvent(2));
                    }
                }
                break;
            }
        }
    }
}
