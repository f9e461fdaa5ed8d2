/*
 * Handles the outcomes of the withdraw screen's requests: two error paths that show dialogs, the
 * loaded wallet address, and a successful withdrawal. The type code chosen at construction selects
 * the branch in accept, and every code above 2 or below 0 is treated as withdrawal success. The
 * walletLoadable flag on the activity records whether the address field is locked to an address
 * that came back from the server.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WalletBean;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.jsdata.phase.app.R;

import io.reactivex.functions.Consumer;

public final class WithdrawConsumer implements Consumer {
    public final int type;
    public final WithdrawActivity activity;

    public WithdrawConsumer(WithdrawActivity withdrawActivity, int type) {
        this.type = type;
        this.activity = withdrawActivity;
    }

    @Override
    public final void accept(Object obj) {
        WithdrawActivity withdrawActivity = this.activity;
        switch (this.type) {
            case 0:
            // Loading the wallet address failed; the dialog offers a retry button and leaves what
            // happens next to its listener.
            CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(withdrawActivity);
            commonWhiteDialog.setContent(withdrawActivity.getString(R.string.app_withdraw_load_wallet_address_wrong));
            commonWhiteDialog.setConfirmText(withdrawActivity.getString(R.string.app_common_retry));
            commonWhiteDialog.listener = new WalletLoadRetryListener(withdrawActivity);
            commonWhiteDialog.show();
            return;
            case 1:
            CommonWhiteDialog bindFailedDialog = new CommonWhiteDialog(withdrawActivity);
            bindFailedDialog.setContent(withdrawActivity.getString(R.string.app_withdraw_bind_wallet_address_wrong));
            // A failed bind shows a dialog with the cancel button hidden, so only the confirm
            // action is offered.
            bindFailedDialog.hideCancelButton();
            bindFailedDialog.listener = new WalletBindFailedListener(withdrawActivity);
            bindFailedDialog.show();
            return;
            case 2:
            WalletBean walletBean = (WalletBean) obj;
            // An empty or null address unlocks the field and leaves its current text; a non-empty
            // one locks the field and fills it. The flag check means the enabled state only
            // changes on a transition, so two empty results in a row enable the field once.
            if (TextUtils.isEmpty(walletBean.getWallet_address())) {
                if (withdrawActivity.walletLoadable) {
                    withdrawActivity.walletLoadable = false;
                    withdrawActivity.addressInput.setEnabled(true);
                    return;
                }
                return;
            }
            if (!withdrawActivity.walletLoadable) {
                withdrawActivity.walletLoadable = true;
                withdrawActivity.addressInput.setEnabled(false);
            }
            withdrawActivity.addressInput.setText(walletBean.getWallet_address());
            return;
            default:
            CentralHub.getService(IToast.class).show(R.string.app_withdraw_withdraw_success);
            withdrawActivity.finish();
            RouterImpl router = RouterImpl.getInstance();
            router.startActivity(ActivityUtils.getTopActivity(), new Intent(Utils.getApp(), WithdrawOrderActivity.class), null);
            return;
        }
    }
}
