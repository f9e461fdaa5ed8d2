package com.calvenia.datacenter.manager;

import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.AccountTimeExpiredEvent;
import com.calvenia.datacenter.event.AccountTrafficOverEvent;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The user's entitlement (VIP time, traffic; kept by AccountInfoProxy). It refreshes it on
 * creation, on login and on request, clears it on logout, and enforces it: when the VIP time runs
 * out (checked against the server clock, also by a timer set to the end time) or the traffic is
 * used up, it posts AccountTimeExpiredEvent / AccountTrafficOverEvent and stops the VPN. Billing
 * type 0 checks the time, 1 the traffic, 2 both. Events go on the VPN repository's bus.
 * Used on the main thread.
 */
public final class AccountManager {
    private static volatile AccountManager instance;

    /** Whether a refresh is running. */
    public boolean refreshing;

    private Disposable refreshDisposable;
    private Disposable expiryTimer;
    /** The entitlement state last seen, so the events are posted when it turns invalid. */
    private boolean timeValid = true;
    private boolean trafficValid = true;

    private AccountManager() {
        checkEntitlement(AccountInfoProxy.getInstance().accountInfo);
        VerifyRepository.getInstance().getEventBus().register(this);
        refresh();
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches the entitlement (and the user info, which carries the VIP class) again. Ignored while
     * a refresh runs or when logged out.
     */
    public void refresh() {
        if (refreshing || !VerifyRepository.getInstance().verified) {
            return;
        }
        refreshing = true;
        SelfRepository.getInstance().refreshSelfInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer(), this::onRequestFailed);
        refreshDisposable = new HttpBuilder("/api/user/account/info").get(AccountInfoBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    refreshing = false;
                    refreshDisposable = null;
                })
                .subscribe(this::setAccountInfo, this::onRequestFailed);
    }

    /** Stores the entitlement (null clears it), posts AccountChangedEvent and checks it. */
    public void setAccountInfo(AccountInfoBean accountInfo) {
        if (accountInfo != null) {
            CommonRepository.setServerTime(accountInfo.getServer_time());
        }
        AccountInfoProxy.getInstance().setAccountInfo(accountInfo);
        VPNRepository.getInstance().getEventBus().post(new AccountChangedEvent(accountInfo));
        checkEntitlement(accountInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        cancelRefresh();
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        cancelRefresh();
        setAccountInfo(null);
    }

    private void cancelRefresh() {
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
            refreshDisposable = null;
        }
        refreshing = false;
    }

    private void onRequestFailed(Throwable throwable) {
        CommonUtil.logException("refresh account failed", throwable);
        VerifyRepository.getInstance().checkSession(throwable);
    }

    /**
     * Posts the expiry / traffic-over events and stops the VPN when the entitlement turned
     * invalid, and sets a timer for the end of the VIP time.
     */
    private void checkEntitlement(AccountInfoBean info) {
        if (expiryTimer != null) {
            expiryTimer.dispose();
            expiryTimer = null;
        }
        if (info == null) {
            timeValid = true;
            trafficValid = true;
            return;
        }
        int billingType = info.getBilling_type();
        boolean checksTime = billingType == 0 || billingType == 2;
        boolean checksTraffic = billingType == 1 || billingType == 2;
        boolean nowTimeValid = !checksTime || info.isExpireTimeValid();
        boolean nowTrafficValid = !checksTraffic || info.isTrafficValid();
        boolean expired = timeValid && !nowTimeValid;
        boolean trafficOver = trafficValid && !nowTrafficValid;
        timeValid = nowTimeValid;
        trafficValid = nowTrafficValid;
        if (expired) {
            VPNRepository.getInstance().getEventBus().post(new AccountTimeExpiredEvent());
        }
        if (trafficOver) {
            VPNRepository.getInstance().getEventBus().post(new AccountTrafficOverEvent());
        }
        if (expired || trafficOver) {
            VPNRepository.getInstance().stopVpn();
        }
        if (checksTime && nowTimeValid && !info.isLifelongVip()) {
            long delay = Math.max(0L, info.getExpire_time_v2() - CommonRepository.getServerTime());
            expiryTimer = Single.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(tick -> checkEntitlement(AccountInfoProxy.getInstance().accountInfo));
        }
    }
}
