/*
 * Picks a shop category for an invite promotion from the billing type, optionally fetches that
 * promotion, and pairs it with the user's invite info. Without a config there is no category, so
 * only the invite info is fetched. The two requests are zipped, so a result arrives only when both
 * succeed, and either failure goes to the toast error consumer. The subscription is bound to
 * ON_DESTROY.
 */
package com.calvenia.vpn.ui.invite;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.common.services.IndexedMapper;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.beans.InviteActivityBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.third.login.compat.LoginCompatAction;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.AppHelper;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

public class InviteActivity extends BaseActivity {

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        AppHelper appHelper = AppHelper.getInstance();
        ConfigBean configBean = appHelper.config;
        String category = null;
        if (configBean != null) {
            SelfRepository.getInstance();
            InfoBean selfInfo = SelfInfoProxy.getInstance().info;
            // The user's own billing type wins over the config default; for example, a user with
            // type 2 under a config of type 0 gets the traffic check.
            int billingType = selfInfo != null ? selfInfo.getBilling_type() : configBean.getBilling_type();
            switch (billingType) {
                case 1:
                case 2:
                    // Each shop flag gates its category: if the matching flag is off, category
                    // stays null and no promotion request is made.
                    category = configBean.getShop().isTraffic() ? "traffic" : null;
                    break;
                // Only this branch reports anything; 0, 1 and 2 are accepted without a report.
                default:
                    CommonUtil.reportError("Wrong billing type: " + billingType);
                    // unknown billing types fall back to the time shop
                case 0:
                    category = configBean.getShop().isTime() ? "time" : null;
                    break;
            }
        }
        Single promotion;
        // A null category still yields a Single of Optional.EMPTY, so the zip below always has two
        // sources and the invite info is not held back.
        if (category == null) {
            promotion = Single.just(Optional.EMPTY);
        } else {
            VPNRepository.getInstance();
            HashMap params = new HashMap<>();
            params.put("shop", category);
            // The promotion request carries the chosen shop as its only parameter and is moved to
            // the main thread before the mapping steps run.
            HttpBuilder builder = new HttpBuilder("/api/hall/activity/7");
            builder.params = params;
            Single activityRequest = builder.request(InviteActivityBean.class).observeOn(AndroidSchedulers.mainThread());
            promotion = new SingleMap<>(new SingleFlatMap<>(activityRequest, new IndexedMapper(25)), new InvitePromotionMapper(25));
        }

        SelfRepository.getInstance();
        Single zipped = Single.zip(new HttpBuilder("/api/user/invite/info")
                        .request(com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean.class), promotion, new InvitePromotionMapper(26))
                .observeOn(AndroidSchedulers.mainThread());
        // Tied to ON_DESTROY through the lifecycle, so a response that arrives after the screen is
        // destroyed is not delivered.
        SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, zipped);
        proxy.subscribe(new LoginCompatAction(this, 19),
                new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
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
    public final int getLayoutId() {
        return R.layout.app_activity_invite;
    }

}
