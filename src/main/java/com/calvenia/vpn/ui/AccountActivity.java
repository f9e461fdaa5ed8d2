/*
 * Renders the account screen: name and account number, login or register buttons, set or change
 * password entries, and a VIP block with traffic and expiry. initView reads cached config, self
 * info, account info and the verified flag. It draws them through the update methods, asks
 * AccountManager to refresh, and then subscribes to four event buses. Each event handler re-reads
 * only the data it needs and reruns only the matching update methods. Clicks go to
 * onThrottleClick, which opens other screens or starts a login. onResume requests the wallet
 * balance and hands it to BalanceConsumer.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.AccountTimeExpiredEvent;
import com.calvenia.datacenter.event.AccountTrafficOverEvent;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.manager.CheckOfficialAccountManager;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.util.StringUtil;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every view registered in initView, eight in all, uses this activity as its click listener, so
 * onThrottleClick must handle each of their ids.
 */
public class AccountActivity extends BaseActivity implements ThrottleClickListener {

    /**
     * Computed in initView and again when the config changes. A null config counts as false, which
     * hides both password entries.
     */
    public boolean isAccountLogin;

    /**
     * These view references are assigned in initView, and the update methods use them without null
     * checks. No update method may run before initView.
     */
    public TextView usernameView;
    public TextView accountView;
    public TextView dataUsedView;
    public TextView dataTotalView;
    public TextView vipTimeView;
    public TextView walletValueView;

    public Button loginButton;
    public Button registerButton;

    public ConstraintLayout changePasswordLayout;
    public ConstraintLayout setPasswordLayout;
    public ConstraintLayout vipLayout;
    public ConstraintLayout walletLayout;
    public ConstraintLayout agentLayout;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_account;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        usernameView = findViewById(R.id.tv_username);
        accountView = findViewById(R.id.tv_account);
        vipLayout = findViewById(R.id.cl_vip);
        dataUsedView = findViewById(R.id.tv_data_used);
        dataTotalView = findViewById(R.id.tv_data_total);
        vipTimeView = findViewById(R.id.tv_vip_time);
        walletLayout = findViewById(R.id.cl_wallet);
        walletValueView = findViewById(R.id.tv_wallet_value);
        agentLayout = findViewById(R.id.cl_agent);
        changePasswordLayout = findViewById(R.id.cl_change_password);
        setPasswordLayout = findViewById(R.id.cl_set_password);
        loginButton = findViewById(R.id.btn_login);
        registerButton = findViewById(R.id.btn_register);

        accountView.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        walletLayout.setOnClickListener(this);
        agentLayout.setOnClickListener(this);
        setPasswordLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        ConfigBean configBean = ApiConfigProxy.getInstance().config;
        InfoBean selfInfo = SelfInfoProxy.getInstance().info;
        AccountInfoBean accountData = AccountInfoProxy.getInstance().accountInfo;
        boolean verified = VerifyRepository.getInstance().verified;

        // This must be set before updateSetPasswordViews below, because that method reads the
        // field rather than taking the config as an argument.
        isAccountLogin = configBean != null && configBean.isIs_account_login();

        // The first draw uses whatever the proxies cached, which may be null. Each update method
        // handles a null argument: it either shows a logged-out or default state or leaves the
        // views untouched.
        updateAccountViews(configBean, selfInfo);
        updateSetPasswordViews(selfInfo);
        updateBillingViews(accountData, configBean, verified);
        updateTrafficViews(accountData);
        updateExpireViews(accountData);

        // The refresh runs after the cached values are drawn, so the screen is filled in while the
        // new data loads.
        AccountManager.getInstance().refresh();

        // Handlers run on the main thread because they touch views. releaseResources unregisters
        // these same four buses, so keep the two lists in step.
        CommonRepository.getInstance().getEventBus().register(this);
        SelfRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Login only changes which billing views are visible. Traffic and expiry texts are left as
     * they were.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        AccountInfoBean accountData = AccountInfoProxy.getInstance().accountInfo;
        boolean verified = VerifyRepository.getInstance().verified;
        updateBillingViews(accountData, AppHelper.getConfigProxy().config, verified);
    }

    /**
     * Same as onLogin: only billing visibility is recomputed, from the proxies' current values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        AccountInfoBean accountData = AccountInfoProxy.getInstance().accountInfo;
        boolean verified = VerifyRepository.getInstance().verified;
        updateBillingViews(accountData, AppHelper.getConfigProxy().config, verified);
    }

    /**
     * This uses the account info carried by the event, not the proxy, and redraws billing, traffic
     * and expiry together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(AccountChangedEvent event) {
        AccountInfoBean accountData = event.accountInfo;
        boolean verified = VerifyRepository.getInstance().verified;
        updateBillingViews(accountData, AppHelper.getConfigProxy().config, verified);
        updateTrafficViews(accountData);
        updateExpireViews(accountData);
    }

    /**
     * Only the traffic text can change here, so expiry is not redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountTrafficOver(AccountTrafficOverEvent event) {
        AccountInfoBean accountData = AccountInfoProxy.getInstance().accountInfo;
        boolean verified = VerifyRepository.getInstance().verified;
        updateBillingViews(accountData, AppHelper.getConfigProxy().config, verified);
        updateTrafficViews(accountData);
    }

    /**
     * Only the expiry text can change here, so traffic is not redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountTimeExpired(AccountTimeExpiredEvent event) {
        AccountInfoBean accountData = AccountInfoProxy.getInstance().accountInfo;
        boolean verified = VerifyRepository.getInstance().verified;
        updateBillingViews(accountData, AppHelper.getConfigProxy().config, verified);
        updateExpireViews(accountData);
    }

    /**
     * The password entries still use the isAccountLogin computed earlier, because this event
     * carries no config.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        InfoBean selfInfo = event.info;

        updateAccountViews(AppHelper.getConfigProxy().config, selfInfo);
        updateSetPasswordViews(selfInfo);
    }

    /**
     * Every view that depends on the config is redrawn with the event's config. isAccountLogin is
     * updated before updateSetPasswordViews because that method reads the field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event){
        ConfigBean config = event.config;
        AccountInfoBean accountData = AccountInfoProxy.getInstance().accountInfo;
        boolean verified = VerifyRepository.getInstance().verified;
        updateBillingViews(accountData, config, verified);
        InfoBean selfInfo = SelfInfoProxy.getInstance().info;
        updateAccountViews(config, selfInfo);
        isAccountLogin = config != null && config.isIs_account_login();
        updateSetPasswordViews(selfInfo);
    }

    // Billing type 0 shows only the VIP time, 1 only the traffic, 2 both
    public final void updateBillingViews(AccountInfoBean accountData, ConfigBean configBean, boolean verified) {
        int billingType = accountData == null
                ? (configBean == null ? 0 : configBean.getBilling_type())
                : accountData.getBilling_type();
        switch (billingType) {
            case 0:
                dataUsedView.setVisibility(View.GONE);
                dataTotalView.setVisibility(View.GONE);
                // Both single-value types use a 100 dp block. Unverified users see neither traffic
                // nor VIP time.
                vipTimeView.setVisibility(verified ? View.VISIBLE : View.GONE);
                ViewUtils.setHeightDp(vipLayout, 100);
                break;
            case 1:
                if (verified) {
                    dataUsedView.setVisibility(View.VISIBLE);
                    dataTotalView.setVisibility(View.VISIBLE);
                } else {
                    dataUsedView.setVisibility(View.GONE);
                    dataTotalView.setVisibility(View.GONE);
                }
                vipTimeView.setVisibility(View.GONE);
                ViewUtils.setHeightDp(vipLayout, 100);
                break;
            case 2:
                if (verified) {
                    // When verified, all three values show in a 116 dp block if the account is
                    // unknown or both expiry and traffic are valid. Otherwise only one value shows
                    // in a 100 dp block. For example, with a valid expiry and traffic used up, the
                    // traffic views hide and the VIP time shows.
                    if (accountData == null || (accountData.isExpireTimeValid() && accountData.isTrafficValid())) {
                        dataUsedView.setVisibility(View.VISIBLE);
                        dataTotalView.setVisibility(View.VISIBLE);
                        vipTimeView.setVisibility(View.VISIBLE);
                        ViewUtils.setHeightDp(vipLayout, 116);
                    } else {
                        if (accountData.isTrafficValid()) {
                            dataUsedView.setVisibility(View.VISIBLE);
                            dataTotalView.setVisibility(View.VISIBLE);
                            vipTimeView.setVisibility(View.GONE);

                        } else {
                            dataUsedView.setVisibility(View.GONE);
                            dataTotalView.setVisibility(View.GONE);
                            vipTimeView.setVisibility(View.VISIBLE);
                        }
                        ViewUtils.setHeightDp(vipLayout, 100);
                    }
                } else {
                    dataUsedView.setVisibility(View.GONE);
                    dataTotalView.setVisibility(View.GONE);
                    vipTimeView.setVisibility(View.GONE);
                    ViewUtils.setHeightDp(vipLayout, 116);
                }
                break;
            default:
                // An unknown type is reported and the views keep whatever visibility they had
                // before.
                CommonUtil.reportError("Wrong billing type: " + billingType);
                break;
        }
    }

    /**
     * A null account leaves the previous texts in place. Used and total sit in two views, and the
     * total gets a "/" prefix so the pair reads as used/total. When traffic is used up, the total
     * is blanked and the used view is disabled.
     */
    public final void updateTrafficViews(AccountInfoBean accountData) {
        if (accountData != null) {
            if (!accountData.isTrafficValid()) {
                dataUsedView.setText(R.string.app_home_vip_traffic_over);
                dataTotalView.setText("");
                dataUsedView.setEnabled(false);
            } else {
                dataUsedView.setText(StringUtil.formatTraffic(accountData.getTotalTraffic()));
                dataTotalView.setText("/" + StringUtil.formatTraffic(accountData.getTransfer_enable()));
                dataUsedView.setEnabled(true);
            }
        }
    }

    /**
     * Lifelong VIP takes precedence over any expire time. Otherwise expire_time_v2 is passed to
     * Date as epoch milliseconds and compared with the server time, not the device clock. For
     * example, an expire time one millisecond past server time shows the date. An expire time
     * equal to server time shows the expired text and disables the view.
     */
    public final void updateExpireViews(AccountInfoBean accountData) {
        if (accountData != null) {
            if (accountData.isLifelongVip()) {
                vipTimeView.setText(getString(R.string.app_home_vip_lifelong));
                vipTimeView.setEnabled(true);
            } else {
                long expireTime = accountData.getExpire_time_v2();
                if (expireTime - CommonRepository.getServerTime() > 0) {
                    // The date is formatted in the app's chosen language, not the system locale.
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage()
                    );
                    String expireText = format.format(new Date(expireTime));
                    vipTimeView.setText(I18nUtil.format(
                            getString(R.string.app_home_vip_time),
                            expireText
                    ));
                    vipTimeView.setEnabled(true);
                } else {
                    vipTimeView.setText(R.string.app_home_vip_time_expire);
                    vipTimeView.setEnabled(false);
                }
            }
        }
    }

    /**
     * Both entries hide unless account login is enabled and the user has a non-empty user name.
     * Otherwise exactly one shows: change if a password is already set, set if not.
     */
    public final void updateSetPasswordViews(InfoBean selfInfo){
        if (!isAccountLogin || selfInfo == null || TextUtils.isEmpty(selfInfo.getUser_name())){
            setPasswordLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
        } else {
            if (selfInfo.isSet_password()) {
                setPasswordLayout.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.VISIBLE);
            } else {
                setPasswordLayout.setVisibility(View.VISIBLE);
                changePasswordLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With no self info, the account rows and register button hide, and the login label depends on
     * whether the config allows guest registration. With self info, the name falls back to a guest
     * or user prefix plus the account number when the user name is empty.
     */
    public final void updateAccountViews(ConfigBean configBean, InfoBean selfInfo) {
        if (selfInfo == null) {
            accountView.setVisibility(View.GONE);
            usernameView.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            if (configBean != null && configBean.isIs_guest_register()) {
                loginButton.setText(R.string.app_mine_login);
            } else {
                loginButton.setText(R.string.app_mine_login_register);
            }
        } else {
            usernameView.setVisibility(View.VISIBLE);
            accountView.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(selfInfo.getUser_name())){
                if (selfInfo.isIs_guest()) {
                    usernameView.setText(
                            getString(R.string.app_mine_guest) + selfInfo.getAccount()
                    );
                } else {
                    usernameView.setText(
                            getString(R.string.app_mine_user) + selfInfo.getAccount()
                    );
                }
            } else {
                usernameView.setText(selfInfo.getUser_name());
            }
            accountView.setText(I18nUtil.format(getString(R.string.app_mine_account), selfInfo.getAccount()));

            // Guests get both login and register. Other users get a single switch-account button.
            if (selfInfo.isIs_guest()) {
                registerButton.setVisibility(View.VISIBLE);
                loginButton.setText(R.string.app_mine_login);
            } else {
                registerButton.setVisibility(View.GONE);
                loginButton.setText(R.string.app_mine_switch_account);
            }
        }
    }

    @Override
    public void onThrottleClick(View v) {
        @IdRes int viewId = v.getId();
        if (viewId == R.id.tv_account) {
            InfoBean selfInfo = SelfInfoProxy.getInstance().info;
            if (selfInfo != null) {
                // Copying happens only once self info is loaded. Before that, tapping does
                // nothing.
                ClipboardUtils.copyText(selfInfo.getAccount());
                CentralHub.get(IToast.class).show(R.string.app_common_copied);
            }
        } else if (viewId == R.id.cl_vip) {
            RouterImpl.getInstance().openVip();
        } else if (viewId == R.id.cl_wallet) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), WalletActivity.class);
            // The intent is built on the application context and started from whichever activity
            // is on top, through RouterImpl.
            impl.startActivity(ActivityUtils.getTopActivity(), intent, null);
        } else if (viewId == R.id.cl_agent) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), AgentActivity.class);
            impl.startActivity(ActivityUtils.getTopActivity(), intent, null);
        } else if (viewId == R.id.cl_set_password){
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), SetPasswordActivity.class);
            impl.startActivity(ActivityUtils.getTopActivity(), intent, null);
        } else if (viewId == R.id.cl_change_password) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), ChangePasswordActivity.class);
            impl.startActivity(ActivityUtils.getTopActivity(), intent, null);
        } else if (viewId == R.id.btn_login) {
            InfoBean selfInfo = SelfInfoProxy.getInstance().info;
            // A guest with a non-zero node class and valid VIP may not switch accounts. If an
            // official-account check is running, the tap is ignored. Otherwise a one-button notice
            // is shown.
            if (selfInfo != null && selfInfo.isIs_guest() && selfInfo.getNode_class() != 0 && selfInfo.isVIPValid()) {
                if (CheckOfficialAccountManager.getInstance().currentCheck != null) {
                    return;
                }

                CommonWhiteDialog dialog = new CommonWhiteDialog(this);
                dialog.setDialogTitle(getString(R.string.app_switch_account_prevent_dialog_title));
                dialog.setContent(getString(R.string.app_switch_account_prevent_dialog_content));
                dialog.setConfirmText(getString(R.string.app_switch_account_prevent_dialog_confirm));
                dialog.hideCancelButton();
                // Both callbacks are empty, so the dialog only informs. Closing it has no further
                // effect.
                dialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
                    @Override
                    public void onConfirm(CommonWhiteDialog d) {

                    }

                    @Override
                    public void onCancel(CommonWhiteDialog d) {

                    }
                };
                dialog.show();

                // The VPN is stopped as soon as the dialog is shown, without waiting for the user
                // to confirm.
                VPNRepository.getInstance().stopVpn();
                return;
            }

            // Switching account is cancelled when the activity is destroyed
            Single<?> single = LoginManager.getInstance().login().observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(
                    getLifecycle(), Lifecycle.Event.ON_DESTROY, single
            );
            // The login result is ignored. The empty error consumer keeps a failure from reaching
            // RxJava's global error handler.
            proxy.subscribe(Functions.emptyConsumer(), throwable -> {
            });
        } else if (viewId == R.id.btn_register) {
            RouterImpl.getInstance().openRegister();
        }
    }

    @Override
    public void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void releaseResources() {
        // This unregisters from the same four buses that initView registered with, so the handlers
        // stop touching views after release.
        CommonRepository.getInstance().getEventBus().unregister(this);
        SelfRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
        VerifyRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Balance request is disposed when the activity pauses
        Single<BalanceBean> single = new HttpBuilder("/api/user/account/balance")
                .request(BalanceBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        SingleSubscribeProxy<BalanceBean> proxy = AppHelper.bindLifecycle(
                getLifecycle(), Lifecycle.Event.ON_PAUSE, single
        );
        proxy.subscribe(
                new BalanceConsumer(this, 1),
                CentralHub.get(IToast.class)::showError
        );
    }
}
