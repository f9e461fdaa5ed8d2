package com.calvenia.vpn.ui;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Listener of the "loading the wallet address failed" dialog: retry loads the wallet again;
 * cancel leaves the form as it is.
 */
final class WalletLoadRetryListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final WithdrawActivity activity;

    WalletLoadRetryListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        activity.loadWallet();
    }
}
