package com.calvenia.vpn.ui.dialog;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.VerifyCouponBean;
import com.calvenia.uikit.util.IMEUtil;

import io.reactivex.functions.Consumer;

/**
 * Helper of the pay confirm dialog, by kind: 0 follows the keyboard and lifts the dialog's content
 * above it; 1 receives a valid coupon and shows its discount; 2 receives a failed coupon check
 * and toasts the error.
 */
final class PayConfirmHandler implements IMEUtil.Listener, Consumer {
    public final PayConfirmDialog dialog;
    public final int kind;

    PayConfirmHandler(PayConfirmDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onImeVisibilityChanged(boolean visible, int imeHeight) {
        dialog.rootLayout.setTranslationY(visible ? -imeHeight : 0);
    }

    @Override
    public void accept(Object o) {
        if (kind == 1) {
            dialog.applyDiscount(((VerifyCouponBean) o).getDiscount());
        } else {
            CentralHub.get(IToast.class).showError((Throwable) o);
        }
    }
}
