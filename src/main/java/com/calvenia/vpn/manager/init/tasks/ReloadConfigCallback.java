/*
 * Links ReloadConfigDialog to the config task it retries; the dialog's confirm resets the task and
 * hands it the typed address.
 */
package com.calvenia.vpn.manager.init.tasks;

import com.calvenia.vpn.ui.dialog.ReloadConfigDialog;

public final class ReloadConfigCallback implements ReloadConfigDialog.Listener {
    public final CheckConfigTask task;

    public ReloadConfigCallback(CheckConfigTask task) {
        this.task = task;
    }
}
