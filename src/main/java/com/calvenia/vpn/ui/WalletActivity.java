/*
 * Shows the account balance and links to the balance-detail and withdraw screens. The balance is
 * requested again on each onResume, so it is current after returning from another screen. The
 * request is bound to the lifecycle with ON_PAUSE. On success the amount is formatted to two
 * decimals and shown with its prefix. Clicks on the detail text or withdraw button open those
 * screens through RouterImpl.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import callbacks.ToastErrorConsumer;

import java.math.BigDecimal;

/**
 * 钱包
 */
public class WalletActivity extends BaseActivity implements ThrottleClickListener {

    public TextView detailText;

    public TextView balancePrefixText;

    public TextView balanceText;

    public Button withdrawButton;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_wallet;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        detailText = findViewById(R.id.tv_detail);
        balancePrefixText = findViewById(R.id.tv_balance_prefix);
        balanceText = findViewById(R.id.tv_balance);
        withdrawButton = findViewById(R.id.btn_withdraw);

        detailText.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AccountRepository.getInstance();
        // A new request is built on each resume, not once in initView.
        Single<BalanceBean> single = new HttpBuilder("/api/user/account/balance").toSingle(BalanceBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        // ON_PAUSE is passed as the end event, matching the onResume start.
        SingleSubscribeProxy<BalanceBean> proxy = AppHelper.bindLifecycle(getLifecycle(),
                Lifecycle.Event.ON_PAUSE, single);
        // On error the toast consumer handles it and the balance views keep their previous state.
        proxy.subscribe(balanceBean -> {
                    BigDecimal amountBD = null;
                    // A null body shows 0.00 instead of failing.
                    if (balanceBean == null) {
                        amountBD = new BigDecimal(0);
                    } else {
                        amountBD = BigDecimal.valueOf(balanceBean.getBalance());
                    }

                    // 保留两位小数位，不足的补零
                    amountBD = amountBD.setScale(2, BigDecimal.ROUND_HALF_UP);
                    // After setScale(2) the text always has two decimals: 7 shows as 7.00, and
                    // 12.345 as 12.35 under HALF_UP.
                    balanceText.setText(amountBD.toString());
                    // Both start hidden in the layout; the value shows with its prefix once loaded.
                    balancePrefixText.setVisibility(View.VISIBLE);
                    balanceText.setVisibility(View.VISIBLE);
                }, new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        // Both branches open a new screen from the top activity through RouterImpl.
        if (id == R.id.tv_detail) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), BalanceDetailActivity.class);
            impl.navigate(ActivityUtils.getTopActivity(), intent, null);
        } else if (id == R.id.btn_withdraw) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), WithdrawActivity.class);
            impl.navigate(ActivityUtils.getTopActivity(), intent, null);
        }
    }
}
