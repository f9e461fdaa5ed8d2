/*
 * Runs the withdrawal screen. initView binds the views and shows a tip that includes the
 * configured minimum amount, and each onResume reloads the wallet after cancelling any earlier
 * load. A click on the withdraw button checks the amount and the address, then opens a
 * confirmation dialog that carries a WithdrawConfirmListener. withdraw posts the amount and passes
 * the result on. Clicks go through ThrottleClickListener before reaching onThrottleClick, and
 * WithdrawConsumer instances, selected by type, receive each network result.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WalletBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.WithdrawConfirmDialog;
import com.jsdata.phase.app.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.util.HashMap;
import java.util.Objects;

public class WithdrawActivity extends BaseActivity
        implements ThrottleClickListener {
    public static final int DEFAULT_REQUEST_CODE = 0;

    public boolean walletLoadable = true;
    /**
     * Holds the current wallet request so loadWallet can cancel it before starting another, and is
     * null when no request is tracked.
     */
    public Disposable walletDisposable;

    public TextView orderText;
    public EditText amountInput;
    public EditText addressInput;
    public TextView tipText;
    public Button withdrawButton;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_withdraw;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        orderText = findViewById(R.id.tv_order);
        amountInput = findViewById(R.id.et_amount);
        addressInput = findViewById(R.id.et_address);
        tipText = findViewById(R.id.tv_tip);
        withdrawButton = findViewById(R.id.btn_withdraw);

        orderText.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);

        CommonRepository.getInstance();
        ConfigBean config = ApiConfigProxy.getInstance().config;
        // A missing config, or a minimum of 0 or less, uses the plain tip with no amount. A
        // positive minimum is passed through StringUtil.formatDecimal with 2 and put into the
        // first tip.
        if (config != null && config.getMin_withdraw_amount() > 0) {
            tipText.setText(I18nUtil.format(
                    getString(R.string.app_withdraw_tips),
                    StringUtil.formatDecimal(2, config.getMin_withdraw_amount())));
        } else {
            tipText.setText(R.string.app_withdraw_tips2);
        }
    }

    public final void loadWallet() {
        Disposable walletDisposable = this.walletDisposable;
        // Disposing first keeps at most one wallet request alive, since onResume can run many
        // times.
        if (walletDisposable != null) {
            walletDisposable.dispose();
            this.walletDisposable = null;
        }
        AccountRepository.getInstance();
        Single single = AppHelper.schedule(
                        new HttpBuilder("/api/user/account/wallet").get(WalletBean.class))
                .observeOn(AndroidSchedulers.mainThread());
        // HideLoadingAction runs when the request ends, whether by success, error or disposal.
        SingleDoFinally finallySingle =
                new SingleDoFinally<>(single, new HideLoadingAction(this, 4));
        Lifecycle lifecycle = getLifecycle();
        // AutoDispose with the lifecycle scope provider ends the request at the event that matches
        // the current state, which is ON_PAUSE when called from onResume. WithdrawConsumer type 2
        // receives the wallet and type 0 receives the error.
        this.walletDisposable =
                ((SingleSubscribeProxy) AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(lifecycle))
                        .apply(finallySingle))
                        .subscribe(
                                new WithdrawConsumer(this, 2),
                                new WithdrawConsumer(this, 0));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloading here refreshes the wallet each time the screen comes back to the foreground,
        // for example on returning from the order list.
        loadWallet();
    }

    @Override
    public void onClick(View v) {
        // The interface's default onClick decides when onThrottleClick is called.
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        switch (v.getId()) {
            case R.id.tv_order:
                RouterImpl router = RouterImpl.getInstance();
                Intent intent = new Intent(Utils.getApp(), WithdrawOrderActivity.class);
                router.startActivity(ActivityUtils.getTopActivity(), intent, null);
                break;
            case R.id.btn_withdraw:
                // 校验 amount
                String amountString = AppHelper.getText(amountInput);
                // The checks run in this order: amount present, amount numeric, amount at least
                // the minimum, address present. The first failure shows its warning and stops.
                if (TextUtils.isEmpty(amountString)) {
                    CentralHub.get(IToast.class)
                            .showWarning(R.string.app_withdraw_amount_prompt);
                    return;
                }
                double amount;
                try {
                    // parseDouble trims leading and trailing whitespace, so " 12.5 " parses as
                    // 12.5.
                    amount = Double.parseDouble(amountString);
                } catch (NumberFormatException e) {
                    CentralHub.get(IToast.class).showWarning(
                            R.string.app_withdraw_amount_invalid);
                    return;
                }
                ConfigBean config = ApiConfigProxy.getInstance().config;
                // Without a config the minimum check is skipped. With a minimum of 10, an input of
                // 9.99 is rejected and an input of 10 passes.
                if (config != null
                        && amount < config.getMin_withdraw_amount()) {
                    CentralHub.get(IToast.class).showWarningText(I18nUtil.format(
                            getString(R.string.app_withdraw_amount_less),
                            StringUtil.formatDecimal(2, config.getMin_withdraw_amount())));
                    return;
                }

                // 校验 address
                String usdtAddress = AppHelper.getText(addressInput);
                if (TextUtils.isEmpty(usdtAddress)) {
                    CentralHub.get(IToast.class)
                            .showWarning(R.string.app_withdraw_usdt_address_prompt);
                    return;
                }

                // 显示提现确认 Dialog
                WithdrawConfirmDialog confirmDialog =
                        new WithdrawConfirmDialog(this, amount, usdtAddress);
                confirmDialog.listener =
                        new WithdrawConfirmListener(this, amount, usdtAddress);
                confirmDialog.show();
                break;
            default:
                break;
        }
    }

    public final void withdraw(double amount) {
        AccountRepository.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        // The request params hold only the amount, boxed as a Double.
        params.put("amount", amount);
        HttpBuilder builder = new HttpBuilder("/api/user/account/withdraw");
        builder.params = params;
        Single single = AppHelper.schedule(builder.post(WithdrawBean.class))
                .observeOn(AndroidSchedulers.mainThread());
        // The request stays alive until ON_DESTROY rather than ON_PAUSE, so leaving the screen
        // briefly does not cancel it.
        SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(),
                Lifecycle.Event.ON_DESTROY,
                single);
        IToast toast = CentralHub.get(IToast.class);
        Objects.requireNonNull(toast);
        // WithdrawConsumer type 3 receives the WithdrawBean, and errors become toasts through
        // ToastErrorConsumer.
        proxy.subscribe(new WithdrawConsumer(this, 3),
                new ToastErrorConsumer(toast, 13));
    }
}
