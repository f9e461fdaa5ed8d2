package com.calvenia.vpn.ui.dialog;

import android.view.View;

/**
 * Button listener of WithdrawConfirmDialog: 0 cancel, 1 confirm. The dialog is dismissed, then the
 * matching callback of its listener runs (when one is set).
 */
final class DialogClickListener implements View.OnClickListener {
    public final WithdrawConfirmDialog dialog;
    public final int which;

    DialogClickListener(WithdrawConfirmDialog dialog, int which) {
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        WithdrawConfirmDialog.Listener listener = dialog.listener;
        if (listener == null) {
            return;
        }
        if (which == 0) {
            listener.onCancel(dialog);
        } else {
            listener.onConfirm(dialog);
        }
    }
}
