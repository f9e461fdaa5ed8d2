package com.calvenia.vpn.ui;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Listener of the confirm-only "binding the wallet address failed" dialog; the dialog closes
 * itself and the form stays for another try.
 */
final class WalletBindFailedListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final WithdrawActivity activity;

    WalletBindFailedListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
    }
}
