/*
 * Offers the buy-VIP promotion once per login: when the main screen comes to the front for a
 * logged-in user, the promotion of the user's shop is fetched and, when it is on and has rules,
 * queued as a dialog (MultiActionCallback type 0). dialogTask holds the queued dialog until it
 * closes.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean.ContentBean;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.vpn.ui.main.MainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.LinkedList;

public final class BuyVipActivityManager implements Application.ActivityLifecycleCallbacks {

    public static BuyVipActivityManager instance;

    /** The queued promotion dialog; cleared by BuyVipDialogTaskListener when it closes. */
    public DialogManager.DialogTask dialogTask;

    /** Whether the promotion was fetched since the last login. */
    public boolean checked;

    public BuyVipActivityManager() {
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        checked = false;
    }

    /** Fetches the promotion of the user's shop. */
    public void check() {
        if (checked || dialogTask != null || !VerifyRepository.getInstance().verified) {
            return;
        }
        ConfigBean config = ApiConfigProxy.getInstance().config;
        if (config == null) {
            return;
        }
        // The user's billing type wins over the config's; types 1 and 2 get the traffic shop, the
        // others the time shop, each only while that shop is on.
        InfoBean info = SelfInfoProxy.getInstance().info;
        int billingType = info != null ? info.getBilling_type() : config.getBilling_type();
        boolean traffic = billingType == 1 || billingType == 2;
        if (traffic ? !config.getShop().isTraffic() : !config.getShop().isTime()) {
            return;
        }
        checked = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("shop", traffic ? "traffic" : "time");
        HttpBuilder builder = new HttpBuilder("/api/hall/activity/6");
        builder.params = params;
        builder.request(com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean.class)
                .map(BuyVipActivityManager::toRepositoryBean)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MultiActionCallback(this, 0), Functions.emptyConsumer());
    }

    /** The API answer turned into the bean the promotion dialog is built from. */
    static BuyVipActivityBean toRepositoryBean(
            com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean response) {
        BuyVipActivityBean bean = new BuyVipActivityBean();
        bean.enabled = response.isEnabled();
        bean.activities = new LinkedList<>();
        if (response.getActivities() != null) {
            for (ContentBean content : response.getActivities()) {
                BuyVipActivityBean.ContentBean item = new BuyVipActivityBean.ContentBean();
                item.purchase = content.getPurchase();
                item.reward = content.getReward();
                bean.activities.add(item);
            }
        }
        return bean;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof MainActivity) {
            check();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
