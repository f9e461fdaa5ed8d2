package com.calvenia.vpn.ui.dialog;

import android.view.View;

import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.ui.invite.controller.DialogClickHandler;

/**
 * Confirm button of the lottery dialogs (0 completed, 1 not running, 2 prize). It closes the
 * dialog and hands it to the dialog's clickHandler when one is set.
 */
final class DialogConfirmClickListener implements View.OnClickListener {
    public final BaseDialog dialog;
    public final int kind;

    DialogConfirmClickListener(BaseDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        DialogClickHandler handler;
        switch (kind) {
            case 0:
                handler = ((LotteryCompletedDialog) dialog).clickHandler;
                break;
            case 1:
                handler = ((LotteryNotDuringDialog) dialog).clickHandler;
                break;
            default:
                handler = ((LotterySuccessDialog) dialog).clickHandler;
                break;
        }
        if (handler != null) {
            handler.accept(dialog);
        }
    }
}
