package com.calvenia.vpn.ui;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Listener of the "payment finished?" dialog: confirm (paid) leaves the payment code screen;
 * cancel stays on it to go on paying.
 */
final class PayQRCodeFinishListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final PayQRCodeActivity activity;

    PayQRCodeFinishListener(PayQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        activity.finish();
    }
}
