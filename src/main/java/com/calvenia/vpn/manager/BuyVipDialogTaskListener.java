/*
 * Clears BuyVipActivityManager.dialogTask when the promotion dialog's task ends.
 */
package com.calvenia.vpn.manager;

public final class BuyVipDialogTaskListener implements DialogManager.TaskListener {
    public final BuyVipActivityManager manager;

    public BuyVipDialogTaskListener(BuyVipActivityManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTaskFinished(DialogManager.DialogTask task) {
        // Compares by identity, so the end of any task other than the one held leaves dialogTask
        // as it is; only the held task's end clears it.
        if (manager.dialogTask == task) {
            manager.dialogTask = null;
        }
    }
}
