/*
 * Builds the "mine" page: account details or a login prompt, an unread-message dot, an exchange
 * entry, and a traffic entry whose visibility follows the billing type. On view creation it binds
 * every view, fires an exchangeInfo request, and fills each section from the current proxy
 * singletons. It then registers on three repository event buses, so MAIN-thread events keep those
 * sections current; onDestroyView undoes the registrations. Nearly every click first waits for the host's
 * requireLogin Single and only then runs its consumer, with failures shown through the IToast
 * service.
 */
package com.calvenia.vpn.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.AccountChangedEvent;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.MessageUnreadNumChangedEvent;
import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeInfoBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.manager.CheckOfficialAccountManager;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.TrafficActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.invite.controller.DialogClickHandler;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements ThrottleClickListener {

    /**
     * The host activity, set in onAttach; every login-gated click calls its requireLogin.
     */
    public Listener listener;
    public ScrollView svContent;
    public ConstraintLayout clInfo;
    public TextView tvUsername;
    public TextView tvAccount;
    public ImageView ivAccountArrow;
    public Group grpLogin;
    public TextView tvLogin;
    public LinearLayout llBind;
    public LinearLayout llOrder;
    public LinearLayout llInvite;
    public ConstraintLayout clMsg;
    public View vwMsgUnread;
    public ConstraintLayout clExchange;
    public ConstraintLayout clTraffic;
    public ConstraintLayout clSubscribe;
    public ConstraintLayout clService;
    public ConstraintLayout clHelp;
    public ConstraintLayout clSetting;
    public Button btnLogin;
    public Button btnRegister;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener fails at attach time with a RuntimeException
        // naming its class, not at the first gated click.
        if (!(context instanceof Listener)) {
            throw new RuntimeException("Context[" + context.getClass().getName() + "] should implement " + Listener.class.getName());
        }
        listener = (Listener) context;
    }

    /**
     * Undoes the three event bus registrations made at the end of onViewCreated, so the handlers
     * stop touching this fragment's view fields.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        SelfRepository.getInstance().getEventBus().unregister(this);
        CommonRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_fragment_mine;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The light status bar flag is always stored; it is applied through insetsController at
        // once only when the RESUMED state check passes and a controller exists.
        this.lightStatusBar = Boolean.TRUE;
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Boolean lightStatusBar = this.lightStatusBar;
            if (lightStatusBar != null) {
                WindowInsetsControllerCompat insetsController = this.insetsController;
                if (insetsController != null) {
                    insetsController.setAppearanceLightStatusBars(lightStatusBar);
                }
            }
        }
        // Every view field is bound before any listener, request or event registration below can
        // read it.
        svContent = (ScrollView) findView(R.id.sv_content);
        clInfo = (ConstraintLayout) findView(R.id.cl_info);
        tvUsername = (TextView) findView(R.id.tv_username);
        tvAccount = (TextView) findView(R.id.tv_account);
        ivAccountArrow = (ImageView) findView(R.id.iv_account_arrow);
        tvLogin = (TextView) findView(R.id.tv_login);
        grpLogin = (Group) findView(R.id.grp_login);
        llBind = (LinearLayout) findView(R.id.ll_bind);
        llOrder = (LinearLayout) findView(R.id.ll_order);
        llInvite = (LinearLayout) findView(R.id.ll_invite);
        clMsg = (ConstraintLayout) findView(R.id.cl_msg);
        vwMsgUnread = findView(R.id.vw_msg_unread);
        clExchange = (ConstraintLayout) findView(R.id.cl_exchange);
        clTraffic = (ConstraintLayout) findView(R.id.cl_traffic);
        clSubscribe = (ConstraintLayout) findView(R.id.cl_subscribe);
        clService = (ConstraintLayout) findView(R.id.cl_service);
        clHelp = (ConstraintLayout) findView(R.id.cl_help);
        clSetting = (ConstraintLayout) findView(R.id.cl_setting);
        btnLogin = (Button) findView(R.id.btn_login);
        btnRegister = (Button) findView(R.id.btn_register);
        clInfo.setOnClickListener(this);
        tvAccount.setOnClickListener(this);
        llBind.setOnClickListener(this);
        llOrder.setOnClickListener(this);
        llInvite.setOnClickListener(this);
        clMsg.setOnClickListener(this);
        clExchange.setOnClickListener(this);
        clTraffic.setOnClickListener(this);
        clSubscribe.setOnClickListener(this);
        clService.setOnClickListener(this);
        clHelp.setOnClickListener(this);
        clSetting.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // May be null; updateUserInfo and updateTrafficVisibility both accept a null config.
        ConfigBean config = ApiConfigProxy.getInstance().config;
        // 兑换中心入口
        clExchange.setVisibility(View.GONE);
        Single<ExchangeInfoBean> observe = new HttpBuilder("/api/trans/shop/card/exchangeInfo").request(ExchangeInfoBean.class)
                .observeOn(AndroidSchedulers.mainThread());
        // Bound to ON_DESTROY through AppHelper and subscribed through the returned AutoDispose
        // proxy, so the callbacks follow that lifecycle event.
        SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, observe);
        IToast toast = CentralHub.get(IToast.class);
        // Fails fast if CentralHub has no IToast, before the request is subscribed.
        Objects.requireNonNull(toast);
        proxy.subscribe(new ActionConsumer(this, 4), new ToastErrorConsumer(toast, 13));
        // 消息未读
        if (MessageManager.getInstance().unreadNum > 0) {
            vwMsgUnread.setVisibility(View.VISIBLE);
        } else {
            vwMsgUnread.setVisibility(View.GONE);
        }
        // 个人信息
        updateUserInfo(config, SelfInfoProxy.getInstance().info);
        // 流量明细
        updateTrafficVisibility(AccountInfoProxy.getInstance().accountInfo, config);
        // 注册 eventbus
        SelfRepository.getInstance().getEventBus().register(this);
        CommonRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    /**
     * A guest with a non-zero node class and a valid VIP may not switch accounts. While
     * CheckOfficialAccountManager has a currentCheck, the call returns silently. Otherwise a
     * confirm-only dialog built from the switch-account-prevent strings is shown and
     * VPNRepository.stopVpn is called. Any other user, including one with null
     * info, goes straight to LoginManager.login.
     */
    public final void switchAccount() {
        InfoBean info = SelfInfoProxy.getInstance().info;
        if (info != null && info.isIs_guest() && info.getNode_class() != 0 && info.isVIPValid()) {
            if (CheckOfficialAccountManager.getInstance().currentCheck != null) {
                return;
            }
            CommonWhiteDialog dialog = new CommonWhiteDialog(requireActivity());
            dialog.setDialogTitle(getString(R.string.app_switch_account_prevent_dialog_title));
            dialog.setContent(getString(R.string.app_switch_account_prevent_dialog_content));
            dialog.setConfirmText(getString(R.string.app_switch_account_prevent_dialog_confirm));
            dialog.hideCancelButton();
            dialog.listener = new SwitchAccountPreventListener();
            dialog.show();
            VPNRepository.getInstance().stopVpn();
            return;
        }
        // The login result is observed on the main thread and handled by ActionConsumer with
        // this fragment; errors go to DialogClickHandler, and both are bound to ON_DESTROY.
        Single<?> login = LoginManager.getInstance().login()
                .observeOn(AndroidSchedulers.mainThread());
        AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, login)
                .subscribe(new ActionConsumer(this, 5), new DialogClickHandler(12));
    }

    /**
     * All fourteen views bound in onViewCreated share this fragment as their listener; the work
     * for each view is in onThrottleClick.
     */
    @Override
    public final void onClick(View view) {
        ThrottleClickListener.super.onClick(view);
    }

    /**
     * Dispatches on view id. Every branch except tv_account, cl_traffic and a cl_help click
     * without a help URL first subscribes to listener.requireLogin. It then switches to the main
     * thread, binds to ON_DESTROY, and only on success runs the branch's consumer. Any error is
     * shown by ToastErrorConsumer through the IToast service. A view id not listed here does
     * nothing.
     */
    @Override
    public final void onThrottleClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cl_info) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(new ActionConsumer(this, 6), new ToastErrorConsumer(toast, 13));
        } else if (viewId == R.id.tv_account) {
            // Copying needs no login; with self info present the account is copied and a
            // confirmation toast shown, and with null info the click is ignored.
            InfoBean info = SelfInfoProxy.getInstance().info;
            if (info != null) {
                ClipboardUtils.copyText(info.getAccount());
                CentralHub.get(IToast.class).show(R.string.app_common_copied);
            }
        } else if (viewId == R.id.ll_bind) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(new ActionConsumer(this, 1), new ToastErrorConsumer(toast, 13));
        } else if (viewId == R.id.ll_order) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            // Here success goes to a DialogClickHandler rather than ActionConsumer; the
            // invite, message, service and setting branches follow the same pattern.
            DialogClickHandler handler = new DialogClickHandler(9);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(handler, new ToastErrorConsumer(toast, 13));
        } else if (viewId == R.id.ll_invite) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            DialogClickHandler handler = new DialogClickHandler(10);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(handler, new ToastErrorConsumer(toast, 13));
        } else if (viewId == R.id.cl_msg) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            DialogClickHandler handler = new DialogClickHandler(11);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(handler, new ToastErrorConsumer(toast, 13));
        } else if (viewId == R.id.cl_exchange) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(new ActionConsumer(this, 0), new ToastErrorConsumer(toast, 13));
        } else if (viewId == R.id.cl_traffic) {
            // Opens TrafficActivity through RouterImpl directly, without the login gate.
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), TrafficActivity.class);
            router.startActivity(ActivityUtils.getTopActivity(), intent, null);
        } else if (viewId == R.id.cl_subscribe) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(new ActionConsumer(this, 2), new ToastErrorConsumer(toast, 13));
        } else if (viewId == R.id.cl_service) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            DialogClickHandler handler = new DialogClickHandler(14);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(handler, new ToastErrorConsumer(toast, 13));
        } else if (viewId == R.id.cl_help) {
            ConfigBean config = AppHelper.getConfigProxy().config;
            // The help row reacts only when config exists and has a non-empty common-problem URL;
            // otherwise the click is ignored without asking for login. HelpPageConsumer gets the
            // config read at click time.
            if (config != null && !TextUtils.isEmpty(config.getCommon_problem_url())) {
                Single<Boolean> single = listener.requireLogin()
                        .observeOn(AndroidSchedulers.mainThread());
                SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
                HelpPageConsumer consumer = new HelpPageConsumer(config, 1);
                IToast toast = CentralHub.get(IToast.class);
                Objects.requireNonNull(toast);
                proxy.subscribe(consumer, new ToastErrorConsumer(toast, 13));
            }
        } else if (viewId == R.id.cl_setting) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            DialogClickHandler handler = new DialogClickHandler(15);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(handler, new ToastErrorConsumer(toast, 13));
        } else if (viewId == R.id.btn_login) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(new ActionConsumer(this, 7), new ToastErrorConsumer(toast, 13));
        } else if (viewId == R.id.btn_register) {
            Single<Boolean> single = listener.requireLogin()
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
            // Unlike the other DialogClickHandler branches, this one is built with the fragment
            // itself.
            DialogClickHandler handler = new DialogClickHandler(this);
            IToast toast = CentralHub.get(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(handler, new ToastErrorConsumer(toast, 13));
        }
    }

    /**
     * With null info the login group shows and the name, account, arrow and register button hide.
     * The login label reads login only when config allows guest registration, and login/register
     * otherwise, including for a null config. With info, the name row shows user_name, or, when
     * that is empty, a guest or user prefix followed by the account. For example, a guest with an
     * empty name and account 123 shows the guest string then 123. tvLogin and btnLogin always get
     * the same text.
     */
    public final void updateUserInfo(ConfigBean config, InfoBean info) {
        if (info == null) {
            // 未登录。显示登录按钮
            grpLogin.setVisibility(View.VISIBLE);
            tvUsername.setVisibility(View.GONE);
            tvAccount.setVisibility(View.GONE);
            ivAccountArrow.setVisibility(View.GONE);
            btnRegister.setVisibility(View.GONE);
            if (config != null && config.isIs_guest_register()) {
                // 仅登录
                tvLogin.setText(R.string.app_mine_login);
                btnLogin.setText(R.string.app_mine_login);
            } else {
                // 登录/注册
                tvLogin.setText(R.string.app_mine_login_register);
                btnLogin.setText(R.string.app_mine_login_register);
            }
        } else {
            // 已登录。显示用户信息
            grpLogin.setVisibility(View.GONE);
            tvUsername.setVisibility(View.VISIBLE);
            tvAccount.setVisibility(View.VISIBLE);
            ivAccountArrow.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty((info.getUser_name()))) {
                // 未修改昵称
                if (info.isIs_guest()) {
                    // 游客
                    tvUsername.setText(getString(R.string.app_mine_guest) + info.getAccount());
                } else {
                    tvUsername.setText(getString(R.string.app_mine_user) + info.getAccount());
                }
            } else {
                tvUsername.setText((info.getUser_name()));
            }
            tvAccount.setText(I18nUtil.format(getString(R.string.app_mine_account), info.getAccount()));
            // Only guests see the register button and the plain login label; other users get the
            // switch-account label instead.
            if (info.isIs_guest()) {
                // 游客
                btnRegister.setVisibility(View.VISIBLE);
                tvLogin.setText(R.string.app_mine_login);
                btnLogin.setText(R.string.app_mine_login);
            } else {
                // 非游客
                btnRegister.setVisibility(View.GONE);
                tvLogin.setText(R.string.app_mine_switch_account);
                btnLogin.setText(R.string.app_mine_switch_account);
            }
        }
    }

    /**
     * 根据计费类型更新流量明细入口
     */
    public final void updateTrafficVisibility(AccountInfoBean account, ConfigBean config) {
        // The billing type comes from the account when present, else from config, else 0. A null
        // account with a config type of 2 shows the entry; an account of type 0 hides it whatever
        // the config says.
        int type;
        if (account == null) {
            if (config == null) {
                type = 0;
            } else {
                type = config.getBilling_type();
            }
        } else {
            type = account.getBilling_type();
        }
        switch (type) {
            case 0:
                // 隐藏流量明细
                clTraffic.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
                // 展示流量明细
                clTraffic.setVisibility(View.VISIBLE);
                break;
            // Any other value, such as 3, is logged and leaves the entry's visibility as it was.
            default:
                CommonUtil.reportError("Wrong billing type: " + type);
                break;
        }
    }

    /**
     * All four handlers run on the main thread because they change views, and they only fire
     * between the registration in onViewCreated and the unregistration in onDestroyView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUnreadNumChanged(MessageUnreadNumChangedEvent event) {
        if (event.unreadNum > 0) {
            vwMsgUnread.setVisibility(View.VISIBLE);
        } else {
            vwMsgUnread.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfInfoChanged(SelfInfoChangedEvent event) {
        // A null info in the event switches the page to the logged-out state.
        InfoBean info = event.info;
        ConfigBean config = AppHelper.getConfigProxy().config;
        updateUserInfo(config, info);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(AccountChangedEvent event) {
        // Only the traffic entry depends on account info, so the user section is not redrawn here.
        AccountInfoBean account = event.accountInfo;
        ConfigBean config = AppHelper.getConfigProxy().config;
        updateTrafficVisibility(account, config);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        // Config feeds both the traffic entry, as the fallback billing type, and the login labels,
        // so both sections are redrawn with the new config and the current proxy values.
        AccountInfoBean account = AccountInfoProxy.getInstance().accountInfo;
        ConfigBean config = event.config;
        updateTrafficVisibility(account, config);
        InfoBean info = SelfInfoProxy.getInstance().info;
        updateUserInfo(config, info);
    }

    /**
     * Implemented by the host activity; a gated click's consumer runs only after the Single
     * returned by requireLogin succeeds.
     */
    public interface Listener {
        Single<Boolean> requireLogin();
    }
}
