package com.calvenia.vpn.ui;

import androidx.activity.OnBackPressedCallback;

/**
 * Back on the payment code asks whether the payment is done before leaving.
 */
final class PayQRCodeBackCallback extends OnBackPressedCallback {
    public final PayQRCodeActivity activity;

    PayQRCodeBackCallback(PayQRCodeActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.showFinishDialog();
    }
}
