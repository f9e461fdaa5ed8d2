/*
 * Shows download progress as a whole percent on the upgrade dialog's confirm button and, when
 * notify is set, in a notification as well.
 */
package com.calvenia.vpn.manager;

import androidx.core.util.Consumer;

import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.I18nUtil;
import com.jsdata.phase.app.R;

public final class DownloadProgressCallback implements Consumer {
    public final UpgradeDialogManager.Task task;

    public final boolean notify;

    private int lastProgress = -1;

    public DownloadProgressCallback(UpgradeDialogManager.Task task, boolean notify) {
        this.task = task;
        this.notify = notify;
    }

    @Override
    public final void accept(Object fraction) {
        // Scaling then casting truncates: 0.257 becomes 25, so 100% appears only when the fraction
        // reaches 1.0.
        int progress = (int) (((Float) fraction) * 100);
        // Byte counts arrive per read; only a change of the whole percent is shown.
        if (progress == lastProgress) {
            return;
        }
        lastProgress = progress;
        task.dialog.setConfirmText(progress + "%");
        if (notify) {
            LocalNotificationManager manager = LocalNotificationManager.getInstance();
            String name = Utils.getApp().getString(R.string.app_name);
            String body = I18nUtil.format(Utils.getApp().getString(R.string.app_notification_body_upgrade), progress);
            manager.showNotification(name, body);
        }
    }
}
