package com.calvenia.vpn.ui.common;

import android.view.View;

/**
 * Button listener of CommonWhiteDialog: 0 is the cancel button, 1 the confirm button. The dialog
 * is dismissed first, then the matching callback of its listener runs (when one is set).
 */
final class DialogClickListener implements View.OnClickListener {
    public final CommonWhiteDialog dialog;
    public final int which;

    DialogClickListener(CommonWhiteDialog dialog, int which) {
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        CommonWhiteDialog.CommonWhiteDialogListener listener = dialog.listener;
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
