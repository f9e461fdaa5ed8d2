package com.calvenia.vpn.ui;

import androidx.lifecycle.Lifecycle;

import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WalletBean;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.ui.dialog.WithdrawConfirmDialog;
import com.uber.autodispose.SingleSubscribeProxy;

import java.util.HashMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Listener of the withdraw confirm dialog. Confirm sends the withdrawal; when the address was
 * typed in (the wallet had none bound, walletLoadable false) it is bound to the wallet first, and
 * the withdrawal follows only when that succeeds, with the bound wallet taken as a loaded one. A
 * failed bind shows WithdrawConsumer's bind-error dialog. Cancel sends nothing.
 */
final class WithdrawConfirmListener implements WithdrawConfirmDialog.Listener {
    public final WithdrawActivity activity;
    public final double amount;
    public final String address;

    WithdrawConfirmListener(WithdrawActivity activity, double amount, String address) {
        this.activity = activity;
        this.amount = amount;
        this.address = address;
    }

    @Override
    public void onCancel(WithdrawConfirmDialog dialog) {
    }

    @Override
    public void onConfirm(WithdrawConfirmDialog dialog) {
        if (activity.walletLoadable) {
            activity.withdraw(amount);
            return;
        }
        AccountRepository.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("wallet_address", address);
        HttpBuilder builder = new HttpBuilder("/api/user/account/bindWallet");
        builder.params = params;
        Single single = AppHelper.schedule(builder.post(WalletBean.class))
                .observeOn(AndroidSchedulers.mainThread());
        SingleSubscribeProxy proxy = AppHelper.bindLifecycle(activity.getLifecycle(),
                Lifecycle.Event.ON_DESTROY, single);
        proxy.subscribe(wallet -> {
            new WithdrawConsumer(activity, 2).accept(wallet);
            activity.withdraw(amount);
        }, new WithdrawConsumer(activity, 1));
    }
}
