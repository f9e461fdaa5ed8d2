/*
 * Dispatches one UI action picked by an integer mode whenever accept is called, either from a
 * click or as a reactive success callback. Mine-page modes open the exchange or bind dialog,
 * request quick-login info, show or hide the exchange-centre entry, open the account page or
 * switch account. Mode 5 does nothing, and every unlisted mode, 3 included, starts the lottery for
 * the home page. The mode decides which fragment subclass the stored fragment is cast to, so the
 * pairing given to the constructor must match or accept throws ClassCastException. The network
 * modes bind their requests to the fragment lifecycle up to ON_DESTROY.
 */
package com.calvenia.vpn.ui.main;

import com.calvenia.vpn.ui.AccountActivity;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeInfoBean;
import android.view.View;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;

import callbacks.ToastErrorConsumer;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.StartBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.QuickLoginInfoBean;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.manager.LotteryStartMapper;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.ui.dialog.BindDialog;
import com.calvenia.vpn.ui.dialog.ExchangeDialog;
import com.calvenia.vpn.ui.invite.controller.DialogClickHandler;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;

import java.util.HashMap;

/**
 * Runs one click action chosen by mode. Modes 0, 1, 2 and 4 to 7 cast the fragment to MineFragment
 * and every other mode casts it to HomeFragment, so a wrong pairing throws ClassCastException on
 * click. It serves both as an androidx Consumer (the login check) and as an Rx Consumer (the mine
 * page's requests and login gate).
 */
public final class ActionConsumer implements Consumer, io.reactivex.functions.Consumer {
    /**
     * Cast on each accept to MineFragment or HomeFragment according to mode; mode 5 never casts
     * it, so it runs with any fragment.
     */
    public final BaseFragment fragment;
    public final int mode; // 0：兑换弹窗, 1：绑定弹窗, 2：快速登录信息, 4：兑换中心入口, 5：登录完成, 6：账户页, 7：切换账户, 其他：抽奖

    public ActionConsumer(BaseFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * Only mode 4 reads the argument, and it must then be an ExchangeInfoBean; every other mode
     * ignores it, so null is harmless there.
     */
    @Override
    public final void accept(Object o) {
        switch (mode) {
            case 0:
                MineFragment mineFragment = (MineFragment) fragment;
                ExchangeDialog exchangeDialog = new ExchangeDialog(mineFragment.requireActivity());
                exchangeDialog.show();
                break;

            case 1:
                MineFragment mineFragment1 = (MineFragment) fragment;
                SelfRepository.getInstance();
                InfoBean bean = SelfInfoProxy.getInstance().info;
                // A missing profile (null info) counts as unbound, so the bind dialog opens; only
                // a profile that reports a bound parent stops here with a toast.
                if (bean != null && bean.isIs_bind_parent()) {
                    CentralHub.get(IToast.class).show(R.string.app_mine_already_bound);
                    return;
                }
                BindDialog bindDialog = new BindDialog(mineFragment1.requireActivity());
                bindDialog.show();
                break;

            case 2:
                MineFragment mineFragment2 = (MineFragment) fragment;
                VPNRepository.getInstance();
                HashMap map = new HashMap<>();
                if (!TextUtils.isEmpty("")) {
                    map.put("redirect", "");
                }
                HttpBuilder builder = new HttpBuilder("/api/user/passport/quickLoginInfo");
                builder.params = map;
                // The request goes through AppHelper.schedule and its result is delivered on the
                // main thread, so the success and error handlers may touch views.
                Single single = AppHelper.schedule(builder.request(QuickLoginInfoBean.class)).observeOn(AndroidSchedulers.mainThread());
                // Binding to ON_DESTROY of the mine fragment's own lifecycle ties the subscription
                // to that fragment rather than to its activity.
                SingleSubscribeProxy proxy = AppHelper.bindLifecycle(mineFragment2.getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
                // Success goes to DialogClickHandler and failure to ToastErrorConsumer, both built
                // with the same code 13.
                proxy.subscribe(new DialogClickHandler(13), new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
                break;

            // The accepted value must be an ExchangeInfoBean here; GONE rather than INVISIBLE
            // means a disabled exchange takes the row out of the layout instead of leaving a gap.
            case 4:
                // 兑换中心入口: shown only while card-key redemption is open.
                ExchangeInfoBean exchangeInfo = (ExchangeInfoBean) o;
                ((MineFragment) fragment).clExchange.setVisibility(exchangeInfo.isEnabled() ? View.VISIBLE : View.GONE);
                break;

            case 5:
                // Login finished: the page follows the login through its event subscriptions.
                break;

            case 6:
                MineFragment mineFragment6 = (MineFragment) fragment;
                // Navigation goes through RouterImpl with a null third argument instead of calling
                // startActivity on the fragment directly.
                RouterImpl.getInstance().startActivity(mineFragment6.requireActivity(), new Intent(mineFragment6.requireContext(), AccountActivity.class), null);
                break;

            case 7:
                ((MineFragment) fragment).switchAccount();
                break;
            default:
                HomeFragment homeFragment = (HomeFragment) fragment;
                VPNRepository.getInstance();
                LotteryManager manager = LotteryManager.getInstance();
                // Unlike mode 2, this request is not passed through AppHelper.schedule; only its
                // delivery is switched to the main thread.
                Single start = new HttpBuilder("/api/hall/activity/lottery/start").request(StartBean.class).observeOn(AndroidSchedulers.mainThread());
                // LotteryStartMapper, given the shared LotteryManager instance, converts each
                // StartBean before the loading transformer sees the result.
                SingleMap mapped = new SingleMap<>(start, new LotteryStartMapper(manager));
                // The loading transformer wraps the mapped Single, and the result is moved to the
                // main thread again after it.
                Single loading = new LoadingSingleTransformer<>().apply(mapped).observeOn(AndroidSchedulers.mainThread());
                Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
                // Success goes to HomeFragmentConsumer mode 3 and failure to mode 4, both on the
                // same home fragment, with the subscription bound to that fragment's lifecycle up
                // to ON_DESTROY.
                AppHelper.bindLifecycle(homeFragment.getLifecycle(), event, loading).subscribe(new HomeFragmentConsumer(homeFragment, 3), new HomeFragmentConsumer(homeFragment, 4));
                break;
        }
    }
}
