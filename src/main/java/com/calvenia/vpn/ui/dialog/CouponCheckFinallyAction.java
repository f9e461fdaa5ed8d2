package com.calvenia.vpn.ui.dialog;

import io.reactivex.functions.Action;

/**
 * Runs when a coupon check ends (success, error or dispose): the dialog forgets the finished
 * request.
 */
final class CouponCheckFinallyAction implements Action {
    public final PayConfirmDialog dialog;

    CouponCheckFinallyAction(PayConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.checkDisposable = null;
    }
}
