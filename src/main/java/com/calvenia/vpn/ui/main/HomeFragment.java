/*
 * Runs the home screen of a VPN client: it binds the views, loads a banner list over HTTP, and
 * mirrors account, route, proxy mode, selected server and connection state into those views. State
 * arrives three ways: snapshots read from singletons once the view exists, callbacks from
 * ClashStateManager and ClashServerManager, and events on four repository EventBuses. All
 * registration happens at the end of onViewCreated and is reversed in onDestroyView, so the singletons drop
 * the fragment with its views. Clicks are dispatched by view id in onThrottleClick; connecting is
 * gated on login, then on the account's billing rules, and is then queued on the state manager.
 * Nested classes draw banner covers and a custom pill-and-dot page indicator.
 */
package com.calvenia.vpn.ui.main;

import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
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
import com.calvenia.datacenter.event.LotteryInfoChangedEvent;
import com.calvenia.datacenter.event.MessageUnreadNumChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.event.VPNModeChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;
import com.calvenia.datacenter.http.modules.base.hall.beans.BannersV2Bean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.datacenter.manager.LotteryManager;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.proxy.AccountInfoProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.proxy.beans.AccountInfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.fragment.BaseFragment;
import com.calvenia.uikit.util.ImageUtil;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.IosLikeToggleButton;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.manager.CheckLoginManager;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.manager.clash.ActivityResultCallback;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashStateAction;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.clash.ClashStateObserver;
import com.calvenia.vpn.manager.notice.NoticePlayer;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ProxyModeDialog;
import com.calvenia.vpn.ui.invite.controller.DialogClickHandler;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.calvenia.vpn.util.StringUtil;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.youth.banner.Banner;
import com.youth.banner.indicator.BaseIndicator;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.util.Objects;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for its own clicks, the route toggle, server selection changes and
 * connection state changes, so every UI update path below ends in one of the update* methods.
 */
public class HomeFragment extends BaseFragment
        implements IosLikeToggleButton.Listener, ThrottleClickListener, ClashServerManager.Listener, ClashStateManager.Listener {

    public ScrollView svContent;
    public ConstraintLayout clContent;

    public ImageView ivMenu;
    public View vwMenuUnread;
    public ImageView ivInvite;
    public ImageView ivShop;
    public Banner banner;
    /**
     * Created with no data, so its real count is 0 and the banner stays hidden until items are
     * supplied.
     */
    public BannerAdapter bannerAdapter;
    public NoticePlayer noticePlayer;

    public ImageView ivSwitchBg;
    public FrameLayout flSwitch;
    public ImageView ivSwitch;
    public TextView tvSwitch;
    public Group grpRoute;
    public TextView tvRouteOut;
    public TextView tvRouteIn;
    public IosLikeToggleButton routeToggle;

    public ConstraintLayout clMode;
    public TextView tvMode;
    public LinearLayout llServer;
    public ImageView ivServer;
    public TextView tvServer;

    public TextView tvDataUsed;
    public TextView tvDataTotal;
    public TextView tvVipTime;
    public TextView tvVipLogin;
    public ImageView ivVipRefresh;
    public Button btnShop;

    public TextView tvWebsite;
    public LottieAnimationView lavLottery;

    /**
     * Copy of AccountManager's refreshing flag; it keeps a second refresh from starting while the
     * icon is still spinning.
     */
    public boolean refreshing;
    /**
     * At most one animator is kept; setRefreshing cancels it before creating another so two
     * rotations never fight over the icon.
     */
    public ObjectAnimator refreshAnimator;

    /**
     * May be null; the menu click then does nothing.
     */
    public PendingEmitterSource drawerHolder;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores a result launcher in the manager's launchers map keyed by this fragment, with
        // results handled by an ActivityResultCallback bound to the same manager.
        ClashStateManager manager = ClashStateManager.getInstance();
        manager.launchers.put(this, registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback(manager, 2)));
        getLifecycle().addObserver(new ClashStateObserver(manager, this));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Removes the fragment from both manager listener lists it joined at the end of
        // onViewCreated; otherwise the singletons would keep calling into views that no longer
        // exist.
        ClashStateManager.getInstance().listeners.remove(this);
        ClashServerManager.getInstance().listeners.remove(this);

        // The same four repository buses that onViewCreated passes this fragment to, called in the
        // same order.
        SelfRepository.getInstance().getEventBus().unregister(this);
        CommonRepository.getInstance().getEventBus().unregister(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
        VerifyRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-applies the current item without smooth scrolling, then gives the indicator the
        // position one lower, wrapping below zero to the last real item: with 3 banners, item 2
        // gives index 1 and item 0 gives index 2.
        int currPosition = banner.getCurrentItem();
        banner.setCurrentItem(currPosition, false);
        currPosition--;
        if (currPosition < 0) {
            currPosition = banner.getRealCount() - 1;
        }
        banner.getIndicator().onPageSelected(currPosition);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_fragment_home;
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
        // 浅色状态栏
        this.lightStatusBar = Boolean.TRUE;
        // The light status bar flag is always stored, but it is applied here only when the
        // lifecycle check passes and both the flag and an insets controller are present.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Boolean lightStatusBar = this.lightStatusBar;
            if (lightStatusBar != null) {
                WindowInsetsControllerCompat insetsController = this.insetsController;
                if (insetsController != null) {
                    insetsController.setAppearanceLightStatusBars(lightStatusBar);
                }
            }
        }

        svContent = (ScrollView) findView(R.id.sv_content);
        clContent = (ConstraintLayout) findView(R.id.cl_content);

        ivMenu = (ImageView) findView(R.id.iv_menu);
        vwMenuUnread = findView(R.id.vw_menu_unread);

        ivInvite = (ImageView) findView(R.id.iv_invite);
        ivShop = (ImageView) findView(R.id.iv_shop);

        noticePlayer = (NoticePlayer) findView(R.id.np_notice);
        banner = (Banner) findView(R.id.banner);

        ivSwitchBg = (ImageView) findView(R.id.iv_switch_bg);
        flSwitch = (FrameLayout) findView(R.id.fl_switch);
        ivSwitch = (ImageView) findView(R.id.iv_switch);
        tvSwitch = (TextView) findView(R.id.tv_switch);
        tvRouteOut = (TextView) findView(R.id.tv_route_out);
        tvRouteIn = (TextView) findView(R.id.tv_route_in);
        routeToggle = (IosLikeToggleButton) findView(R.id.tb_route);

        clMode = (ConstraintLayout) findView(R.id.cl_mode);
        tvMode = (TextView) findView(R.id.tv_mode);
        llServer = (LinearLayout) findView(R.id.ll_server);
        ivServer = (ImageView) findView(R.id.iv_server);
        tvServer = (TextView) findView(R.id.tv_server);

        tvDataUsed = (TextView) findView(R.id.tv_data_used);
        tvDataTotal = (TextView) findView(R.id.tv_data_total);
        tvVipTime = (TextView) findView(R.id.tv_vip_time);
        tvVipLogin = (TextView) findView(R.id.tv_vip_login);
        ivVipRefresh = (ImageView) findView(R.id.iv_vip_refresh);
        btnShop = (Button) findView(R.id.btn_shop);

        tvWebsite = (TextView) findView(R.id.tv_website);
        grpRoute = (Group) findView(R.id.grp_route);
        lavLottery = (LottieAnimationView) findView(R.id.lav_lottery);

        ViewUtils.setRoundCorner(ivServer, 6);

        // Runs once after the first layout: if the scroll view measures shorter than its content
        // (say 800 against 1200 pixels) its height is pinned at 800, otherwise it is set to
        // MATCH_PARENT. The listener removes itself so later layouts keep that height.
        svContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int svContentHeight = svContent.getMeasuredHeight();
                int clContentHeight = clContent.getMeasuredHeight();
                ViewGroup.LayoutParams layoutParams = svContent.getLayoutParams();
                if (svContentHeight < clContentHeight) {
                    layoutParams.height = svContentHeight;
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                svContent.setLayoutParams(layoutParams);

                svContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // banner
        bannerAdapter = new BannerAdapter(null);
        // The banner corners and the indicator sizes are in dp; with these widths an indicator of
        // 3 items measures 14 + 2 × 5 + 2 × 7 = 38dp wide.
        banner
                .setAdapter(bannerAdapter)
                .addBannerLifecycleObserver(this)
                .setBannerRound2(SizeUtils.dp2px(29))
                .setIndicator(new BannerIndicator(requireContext(), null, 0))
                .setIndicatorNormalWidth(SizeUtils.dp2px(7))
                .setIndicatorSelectedWidth(SizeUtils.dp2px(14))
                .setIndicatorSpace(SizeUtils.dp2px(5))
                .setIndicatorNormalColor(0x80FFFFFF)
                .setIndicatorSelectedColor(0xFFE1E1E1);
        banner.setOnBannerListener(new HomeCallback(this, 1));

        // Every clickable view shares this fragment as its listener; the branches in
        // onThrottleClick tell them apart by id.
        ivMenu.setOnClickListener(this);
        ivInvite.setOnClickListener(this);
        ivShop.setOnClickListener(this);

        flSwitch.setOnClickListener(this);

        tvRouteOut.setOnClickListener(this);
        tvRouteIn.setOnClickListener(this);
        routeToggle.setToggleChangedListener(this);

        clMode.setOnClickListener(this);
        llServer.setOnClickListener(this);

        btnShop.setOnClickListener(this);

        tvVipLogin.setOnClickListener(this);
        tvDataUsed.setOnClickListener(this);
        tvDataTotal.setOnClickListener(this);
        tvVipTime.setOnClickListener(this);
        ivVipRefresh.setOnClickListener(this);
        tvWebsite.setOnClickListener(this);
        lavLottery.setOnClickListener(this);

        // The notice bar changes the banner's top margin, so every visibility change reruns
        // updateBannerVisibility. Empty or null click URLs are ignored and dismissal needs no
        // action.
        noticePlayer.setListener(new NoticePlayer.Listener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                updateBannerVisibility();
            }

            @Override
            public void onClick(String clickUrl) {
                if (!TextUtils.isEmpty(clickUrl)) {
                    RouterImpl.getInstance().openUrl(clickUrl);
                }
            }

            @Override
            public void onDismiss() {

            }
        });

        // Applies the initial state: the adapter is still empty here, so the banner starts hidden.
        updateBannerVisibility();

        // 加载 banner 列表
        Single bannerRequest = new HttpBuilder("/api/hall/bannersV2").request(BannersV2Bean.class).observeOn(AndroidSchedulers.mainThread());
        SingleSubscribeProxy bannerProxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, bannerRequest);
        HomeCallback bannerCallback = new HomeCallback(this, 0);
        IToast toast = CentralHub.getService(IToast.class);
        Objects.requireNonNull(toast);
        bannerProxy.subscribe(bannerCallback, new ToastErrorConsumer(toast, 13));

        // Events and listeners only report later changes, so every view is first filled from the
        // current singleton state.
        AccountInfoBean data = AccountInfoProxy.getInstance().accountInfo;
        ConfigBean configInfo = AppHelper.getConfigProxy().config;

        if (MessageManager.getInstance().unreadNum > 0) {
            vwMenuUnread.setVisibility(View.VISIBLE);
        } else {
            vwMenuUnread.setVisibility(View.GONE);
        }

        updateRouteGroup(configInfo);
        updateRouteState(VPNRepository.getRoute());

        String mode = AppProxy.getInstance().appInfo.getVpnMode2();
        // Any mode other than "global", including null, shows the rule-mode label.
        tvMode.setText(Objects.equals(mode, "global") ? R.string.app_home_mode_global : R.string.app_home_mode_rule);
        updateServerInfo();

        updateConnectState(ClashStateManager.getInstance().connected);
        updateVipViews(data, configInfo, VerifyRepository.getInstance().verified);
        updateTrafficViews(data);
        updateExpireTime(data);
        updateWebsite();

        DescBean lotteryDesc = LotteryManager.getInstance().desc;
        lavLottery.setVisibility(lotteryDesc != null && lotteryDesc.isStatus() ? View.VISIBLE : View.GONE);

        // Restarts the spinner if a refresh was already running before this view was created.
        setRefreshing(AccountManager.getInstance().refreshing);

        // Registration comes last so no callback or event can reach a view field before it is
        // bound.
        ClashStateManager.getInstance().listeners.add(this);
        ClashServerManager.getInstance().listeners.add(this);

        SelfRepository.getInstance().getEventBus().register(this);
        CommonRepository.getInstance().getEventBus().register(this);
        VPNRepository.getInstance().getEventBus().register(this);
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVPNModeChanged(VPNModeChangedEvent event) {
        String mode = event.mode;
        // Same mapping as in onViewCreated: only "global" selects the global label.
        tvMode.setText(Objects.equals(mode, "global") ? R.string.app_home_mode_global : R.string.app_home_mode_rule);
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        // The branches are mutually exclusive by view id; ids not listed fall through and do
        // nothing.
        int id = v.getId();
        if (id == R.id.iv_menu) {
            if (drawerHolder != null) {
                DrawerLayout drawerLayout = drawerHolder.host.drawerLayout;
                // If no drawer is found the click throws IllegalArgumentException rather than
                // being ignored.
                drawerLayout.openDrawer(GravityCompat.START);
            }

        } else if (id == R.id.iv_invite) {
            RouterImpl.getInstance().openInvite();

        } else if (id == R.id.iv_shop || id == R.id.btn_shop) {
            RouterImpl.getInstance().openShop();

        } else if (id == R.id.fl_switch) {
            // 点击切换开关
            if (!VerifyRepository.getInstance().verified) {
                // An unverified user is sent to the login check with no follow-up action and no
                // connection is attempted.
                CheckLoginManager.checkLogin(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY), null);
                return;
            }

            if (ClashStateManager.getInstance().connected) {
                // 切出
                Single disconnect = AppHelper.schedule(ClashStateManager.getInstance().disconnect()).observeOn(AndroidSchedulers.mainThread());
                SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, disconnect);
                IToast toast = CentralHub.getService(IToast.class);
                Objects.requireNonNull(toast);
                proxy.subscribe(Functions.emptyConsumer(), new ToastErrorConsumer(toast, 13));

            } else {
                // 切入
                // 检查账户信息
                AccountInfoBean data = AccountInfoProxy.getInstance().accountInfo;
                // Without account data the billing checks below cannot run, so the attempt ends
                // with a toast.
                if (data == null) {
                    CentralHub.getService(IToast.class).show(R.string.app_home_connect_error_account_info_null);
                    return;
                }

                // Billing types 0 and 2 need a valid expiry time and types 1 and 2 a valid traffic
                // allowance. Type 2 checks expiry first, so an account that is both expired and
                // over traffic sees only the expiry dialog; any other type skips both checks.
                if (data.getBilling_type() == 0 || data.getBilling_type() == 2) {
                    if (!data.isExpireTimeValid()) {
                        showConnectErrorDialog(R.string.app_home_connect_error_vip_expire);
                        return;
                    }
                }

                if (data.getBilling_type() == 1 || data.getBilling_type() == 2) {
                    if (!data.isTrafficValid()) {
                        showConnectErrorDialog(R.string.app_home_connect_error_traffic_over);
                        return;
                    }
                }

                // 开始切入
                ClashStateManager stateMgr = ClashStateManager.getInstance();
                // The connect is submitted as ClashStateAction 5 through the manager's taskQueue
                // rather than called directly; its errors go to DialogClickHandler 6.
                Single connect = AppHelper.schedule(stateMgr.taskQueue.enqueue(new ClashStateAction(5, stateMgr, this)))
                        .observeOn(AndroidSchedulers.mainThread());
                AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, connect)
                        .subscribe(Functions.emptyConsumer(), new DialogClickHandler(6));
            }

        } else if (id == R.id.tv_route_out) {
            // Acts only when the toggle currently shows the other route. If the repository already
            // holds route 0 the toggle is just moved back; otherwise a confirm dialog asks before
            // changing.
            if (routeToggle.checked) {
                if (VPNRepository.getRoute() == 0) {
                    routeToggle.turnOff(false);
                } else {
                    showRouteChangeDialog(0);
                }
            }
        } else if (id == R.id.tv_route_in) {
            // Mirror of the branch above for route 1.
            if (!routeToggle.checked) {
                if (VPNRepository.getRoute() == 1) {
                    routeToggle.turnOn(false);
                } else {
                    showRouteChangeDialog(1);
                }
            }

        } else if (id == R.id.cl_mode) {
            FragmentActivity activity = requireActivity();
            String oldMode = AppProxy.getInstance().appInfo.getVpnMode2();
            // The dialog starts from the current mode; the choice is handled by DialogClickHandler
            // 8.
            ProxyModeDialog dialog = new ProxyModeDialog(activity, oldMode);
            dialog.listener = new DialogClickHandler(8);
            dialog.show();

        } else if (id == R.id.ll_server) {
            RouterImpl router = RouterImpl.getInstance();
            Application application = Utils.getApp();
            Intent intent = new Intent(application, ServerListActivity.class);
            router.startActivity(ActivityUtils.getTopActivity(), intent, null);

        } else if (id == R.id.tv_vip_login) {
            Single login = LoginManager.getInstance().login().observeOn(AndroidSchedulers.mainThread());
            AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, login)
                    .subscribe(Functions.emptyConsumer(), new DialogClickHandler(7));

        } else if (id == R.id.tv_data_used
                || id == R.id.tv_data_total
                || id == R.id.tv_vip_time
                || id == R.id.iv_vip_refresh) {
            // Clicks on the traffic, time or refresh views are ignored while a refresh is in
            // flight; afterwards the manager's flag is read back rather than assumed to be true.
            if (refreshing) {
                return;
            }
            AccountManager.getInstance().refresh();
            setRefreshing(AccountManager.getInstance().refreshing);

        } else if (id == R.id.tv_website) {
            String website = ServerConfigProxy.getInstance().config.getData().getOfficialWebsite();
            // A null or empty official website leaves the click with no effect.
            if (!TextUtils.isEmpty(website)) {
                RouterImpl.getInstance().openUrl(website);
            }

        } else if (id == R.id.lav_lottery) {
            // Shown lottery entry still requires the login check; the follow-up action runs
            // through ActionConsumer 3.
            CheckLoginManager.checkLogin(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY), new ActionConsumer(this, 3));
        }
    }

    /**
     * Builds the confirmation text from five segments: a grey 14dp prefix, the route name in bold
     * important colour, that route's intro in important colour, a grey suffix, then after a blank
     * line a grey 12dp second tip. Style fields are set right after each append, so an append and
     * its style lines must move together.
     */
    public final void showRouteChangeDialog(int route) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(requireActivity());
        SpanUtils span = new SpanUtils();
        span.append(getString(R.string.app_home_confirm_change_route_tip_prefix));
        span.foregroundColor = ContextCompat.getColor(requireContext(), R.color.uikit_color_third_text);
        span.fontSize = SizeUtils.dp2px(14);
        span.append(getString(route == 0
                ? R.string.app_home_route_out
                : R.string.app_home_route_in));
        span.foregroundColor = ContextCompat.getColor(requireContext(), R.color.uikit_color_important);
        span.fontSize = SizeUtils.dp2px(14);
        span.isBold = true;
        span.append(getString(route == 0
                ? R.string.app_route_dialog_out_intro
                : R.string.app_route_dialog_in_intro));
        span.foregroundColor = ContextCompat.getColor(requireContext(), R.color.uikit_color_important);
        span.fontSize = SizeUtils.dp2px(14);
        span.append(getString(R.string.app_home_confirm_change_route_tip_suffix));
        span.foregroundColor = ContextCompat.getColor(requireContext(), R.color.uikit_color_third_text);
        span.fontSize = SizeUtils.dp2px(14);
        span.append("\n\n");
        span.append(getString(R.string.app_home_confirm_change_route_tip_second));
        span.foregroundColor = ContextCompat.getColor(requireContext(), R.color.uikit_color_third_text);
        span.fontSize = SizeUtils.dp2px(12);
        dialog.setContent(span.create());
        dialog.setGravityStart();
        // The listener is given the target route, 0 or 1, that a confirmation should switch to.
        dialog.listener = new RouteChangeDialogListener(route);
        dialog.show();
    }

    public final void showConnectErrorDialog(int msgId) {
        CommonWhiteDialog dialog = new CommonWhiteDialog(requireActivity());
        // The message id is the reason the connection was refused; the confirm button is labelled
        // with the shop string.
        dialog.setContent(getString(msgId));
        dialog.setConfirmText(getString(R.string.app_home_shop));
        dialog.listener = new ShopPromptDialogListener();
        dialog.show();
    }

    /**
     * Called by MainActivity after it refreshes the account: fills the same views as an
     * AccountChangedEvent does.
     */
    public final void updateAccount(AccountInfoBean data) {
        updateVipViews(data, AppHelper.getConfigProxy().config, VerifyRepository.getInstance().verified);
        updateTrafficViews(data);
        updateExpireTime(data);
    }

    /**
     * The drawer covers the home page while open, so the banner stops turning until it closes.
     */
    public final void handleDrawerOpened() {
        banner.stop();
    }

    public final void handleDrawerClosed() {
        banner.start();
    }

    // region -- event bus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountChanged(AccountChangedEvent event) {
        // Uses the account carried by the event rather than re-reading AccountInfoProxy.
        AccountInfoBean data = event.accountInfo;
        updateVipViews(data, AppHelper.getConfigProxy().config, VerifyRepository.getInstance().verified);
        updateTrafficViews(data);
        updateExpireTime(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // Login and logout only change the verified flag's effect, so only the VIP views are
        // rebuilt.
        updateVipViews(AccountInfoProxy.getInstance().accountInfo, AppHelper.getConfigProxy().config, VerifyRepository.getInstance().verified);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        updateVipViews(AccountInfoProxy.getInstance().accountInfo, AppHelper.getConfigProxy().config, VerifyRepository.getInstance().verified);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        ConfigBean config = event.config;
        // updateVipViews sets the route group's visibility without its margin, so updateRouteGroup
        // follows to adjust the mode row's spacing as well.
        updateVipViews(AccountInfoProxy.getInstance().accountInfo, config, VerifyRepository.getInstance().verified);
        updateRouteGroup(config);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRouteChanged(RouteChangedEvent event) {
        int route = event.route;
        updateRouteState(route);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        updateWebsite();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountTrafficOver(AccountTrafficOverEvent event) {
        // Traffic exhaustion does not touch the expiry text; onAccountTimeExpired below is the
        // mirror case for time.
        AccountInfoBean data = AccountInfoProxy.getInstance().accountInfo;
        updateVipViews(data, AppHelper.getConfigProxy().config, VerifyRepository.getInstance().verified);
        updateTrafficViews(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountTimeExpired(AccountTimeExpiredEvent event) {
        AccountInfoBean data = AccountInfoProxy.getInstance().accountInfo;
        updateVipViews(data, AppHelper.getConfigProxy().config, VerifyRepository.getInstance().verified);
        updateExpireTime(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageUnreadNumChanged(MessageUnreadNumChangedEvent event) {
        // Same rule as in onViewCreated: the dot shows only for a positive count.
        if (event.unreadNum > 0) {
            vwMenuUnread.setVisibility(View.VISIBLE);
        } else {
            vwMenuUnread.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLotteryInfoChanged(LotteryInfoChangedEvent event) {
        DescBean desc = event.desc;
        // A null description counts as inactive and hides the lottery entry.
        lavLottery.setVisibility(desc != null && desc.isStatus() ? View.VISIBLE : View.GONE);
    }

    // endregion

    // region -- 核心方法

    @Override
    public final void onToggleChanged(IosLikeToggleButton button, boolean newState) {
        if (button.getId() == R.id.tb_route) {

            // The toggle never changes the route on its own. When its new position (on = 1, off =
            // 0) differs from the stored route, it is flipped back and the user must confirm.
            // Example: route 0, user turns it on; 1 differs from 0, so the toggle returns to off
            // and the dialog for route 1 opens.
            if (VPNRepository.getRoute() != (newState ? 1 : 0)) {
                if (routeToggle.checked) {
                    routeToggle.turnOff(false);
                } else {
                    routeToggle.turnOn(false);
                }
                showRouteChangeDialog(newState ? 1 : 0);
            }
        }
    }

    @Override
    public final void onServerChanged() {
        updateServerInfo();
    }

    @Override
    public final void onStateReset() {

    }

    @Override
    public final void onConnectStateChanged(boolean newConnected) {
        updateConnectState(newConnected);
    }

    @SuppressWarnings("ConstantConditions")
    public final void updateVipViews(AccountInfoBean data, ConfigBean configInfo, boolean isVerified) {
        // Shows the route group only when more than one route is available; a null config counts
        // as a single route.
        if (configInfo != null && configInfo.getAvailable_routes().size() > 1) {
            grpRoute.setVisibility(View.VISIBLE);

        } else { // 只有一条路线时
            grpRoute.setVisibility(View.GONE);
        }

        // Account data decides the billing type first, then the config's value, and 0 when both
        // are null.
        int billingType;
        if (data == null) {
            if (configInfo == null) {
                billingType = 0;
            } else {
                billingType = configInfo.getBilling_type();
            }

        } else {
            billingType = data.getBilling_type();
        }

        // Type 0 shows only the expiry time, type 1 only the traffic pair, and type 2 both or one
        // of them. An unverified user always sees the login prompt instead, with the refresh icon
        // hidden.
        switch (billingType) {
            case 0:
                tvDataUsed.setVisibility(View.GONE);
                tvDataTotal.setVisibility(View.GONE);

                if (isVerified) {
                    tvVipLogin.setVisibility(View.GONE);
                    tvVipTime.setVisibility(View.VISIBLE);
                    ivVipRefresh.setVisibility(View.VISIBLE);
                } else {
                    tvVipLogin.setVisibility(View.VISIBLE);
                    tvVipTime.setVisibility(View.GONE);
                    ivVipRefresh.setVisibility(View.GONE);
                }
                ViewUtils.setMarginTop(tvVipTime, 0);

                // Points three layout-param fields of the refresh icon at tv_vip_time so it sits
                // next to the time text; setLayoutParams is needed for the change to be applied.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ivVipRefresh.getLayoutParams();
                lp.startToEnd = R.id.tv_vip_time;
                lp.topToTop = R.id.tv_vip_time;
                lp.bottomToBottom = R.id.tv_vip_time;
                ivVipRefresh.setLayoutParams(lp);
                break;

            case 1:
                tvVipTime.setVisibility(View.GONE);

                if (isVerified) {
                    tvVipLogin.setVisibility(View.GONE);
                    tvDataUsed.setVisibility(View.VISIBLE);
                    tvDataTotal.setVisibility(View.VISIBLE);
                    ivVipRefresh.setVisibility(View.VISIBLE);
                } else {
                    tvVipLogin.setVisibility(View.VISIBLE);
                    tvDataUsed.setVisibility(View.GONE);
                    tvDataTotal.setVisibility(View.GONE);
                    ivVipRefresh.setVisibility(View.GONE);
                }

                // Same as above but anchored to tv_data_total, because the time text is hidden in
                // this mode.
                ConstraintLayout.LayoutParams lp_ = (ConstraintLayout.LayoutParams) ivVipRefresh.getLayoutParams();
                lp_.startToEnd = R.id.tv_data_total;
                lp_.topToTop = R.id.tv_data_total;
                lp_.bottomToBottom = R.id.tv_data_total;
                ivVipRefresh.setLayoutParams(lp_);
                break;

            case 2:
                if (isVerified) {
                    tvVipLogin.setVisibility(View.GONE);
                    ivVipRefresh.setVisibility(View.VISIBLE);

                    // With type 2 and a valid verified account both rows show; once either limit
                    // is spent only the relevant row remains. Expiry is tested first, so an
                    // account both expired and over traffic shows the time row.
                    if (data != null && (!data.isExpireTimeValid() || !data.isTrafficValid())) {
                        if (!data.isExpireTimeValid()) {
                            tvDataUsed.setVisibility(View.GONE);
                            tvDataTotal.setVisibility(View.GONE);
                            tvVipTime.setVisibility(View.VISIBLE);
                            ViewUtils.setMarginTop(tvVipTime, 0);

                            ConstraintLayout.LayoutParams lp__ = (ConstraintLayout.LayoutParams) ivVipRefresh.getLayoutParams();
                            lp__.startToEnd = R.id.tv_vip_time;
                            lp__.topToTop = R.id.tv_vip_time;
                            lp__.bottomToBottom = R.id.tv_vip_time;
                            ivVipRefresh.setLayoutParams(lp__);
                        } else {
                            tvDataUsed.setVisibility(View.VISIBLE);
                            tvDataTotal.setVisibility(View.VISIBLE);
                            tvVipTime.setVisibility(View.GONE);

                            ConstraintLayout.LayoutParams lp__ = (ConstraintLayout.LayoutParams) ivVipRefresh.getLayoutParams();
                            lp__.startToEnd = R.id.tv_data_total;
                            lp__.topToTop = R.id.tv_data_total;
                            lp__.bottomToBottom = R.id.tv_data_total;
                            ivVipRefresh.setLayoutParams(lp__);
                        }
                    } else {
                        tvDataUsed.setVisibility(View.VISIBLE);
                        tvDataTotal.setVisibility(View.VISIBLE);
                        tvVipTime.setVisibility(View.VISIBLE);
                        // With both rows visible the time row gets a top margin of 4 to separate
                        // it from the traffic row.
                        ViewUtils.setMarginTop(tvVipTime, 4);

                        ConstraintLayout.LayoutParams lp__ = (ConstraintLayout.LayoutParams) ivVipRefresh.getLayoutParams();
                        lp__.startToEnd = R.id.tv_vip_time;
                        lp__.topToTop = R.id.tv_vip_time;
                        lp__.bottomToBottom = R.id.tv_vip_time;
                        ivVipRefresh.setLayoutParams(lp__);
                    }
                } else {
                    tvVipLogin.setVisibility(View.VISIBLE);
                    tvDataUsed.setVisibility(View.GONE);
                    tvDataTotal.setVisibility(View.GONE);
                    tvVipTime.setVisibility(View.GONE);
                    ivVipRefresh.setVisibility(View.GONE);
                    // Even while hidden, the time row's margin and the icon's anchor are reset to
                    // the type 2 layout, so they are correct as soon as the user is verified.
                    ViewUtils.setMarginTop(tvVipTime, 4);

                    ConstraintLayout.LayoutParams lp__ = (ConstraintLayout.LayoutParams) ivVipRefresh.getLayoutParams();
                    lp__.startToEnd = R.id.tv_vip_time;
                    lp__.topToTop = R.id.tv_vip_time;
                    lp__.bottomToBottom = R.id.tv_vip_time;
                    ivVipRefresh.setLayoutParams(lp__);
                }
                break;

            default:
                // An unknown billing type is reported and the method returns, leaving every view
                // as it was.
                CommonUtil.reportError("Wrong billing type: " + billingType);
                return;
        }
    }

    public final void updateConnectState(boolean connected) {
        // The selected state is set on the background, icon and label together so they always
        // switch appearance as one.
        ivSwitchBg.setSelected(connected);
        ivSwitch.setSelected(connected);
        tvSwitch.setSelected(connected);

        tvSwitch.setText(connected ? R.string.app_home_disconnect : R.string.app_home_connect);
    }

    public final void updateTrafficViews(AccountInfoBean data) {
        // Null account data leaves the previous texts untouched.
        if (data == null) {
            return;
        }

        if (data.isTrafficValid()) {
            tvDataUsed.setText(StringUtil.formatTraffic(data.getTotalTraffic()));
            // The total is shown with a leading slash so the two text views read as a
            // used-over-total pair.
            tvDataTotal.setText("/".concat(StringUtil.formatTraffic(data.getTransfer_enable())));
            tvDataUsed.setEnabled(true);
        } else {
            tvDataUsed.setText(R.string.app_home_vip_traffic_over);
            tvDataTotal.setText("");
            // Disabling the used-traffic view gives the exhausted state its own look.
            tvDataUsed.setEnabled(false);
        }
    }

    public final void updateExpireTime(AccountInfoBean data) {
        if (data == null) {
            return;
        }

        // Lifelong membership wins before any date comparison.
        if (data.isLifelongVip()) {
            tvVipTime.setText(getString(R.string.app_home_vip_lifelong));
            tvVipTime.setEnabled(true);
            return;
        }

        // The expiry is compared against server time, not the device clock, and new Date treats
        // the value as milliseconds, so both must use that unit. A difference of exactly 0 already
        // counts as expired.
        long expireTime = data.getExpire_time_v2();
        long currTime = CommonRepository.getServerTime();
        if (expireTime - currTime > 0) {
            // The display format is fixed as yyyy-MM-dd HH:mm in the locale LanguageUtils returns;
            // the formatted date is inserted into a localized template.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage());
            String time = I18nUtil.format(getString(R.string.app_home_vip_time), format.format(new Date(expireTime)));
            tvVipTime.setText(time);
            tvVipTime.setEnabled(true);
        } else {
            tvVipTime.setText(R.string.app_home_vip_time_expire);
            tvVipTime.setEnabled(false);
        }
    }

    public final void setRefreshing(boolean refreshing) {
        // The field is updated first so the click guard in onThrottleClick sees the new state even
        // while the animation is being set up.
        this.refreshing = refreshing;

        if (refreshing) {
            // Cancelling and zeroing the rotation before restarting keeps the icon from starting a
            // new turn at an odd angle.
            if (refreshAnimator != null) {
                refreshAnimator.cancel();
                refreshAnimator = null;
                ivVipRefresh.setRotation(0);
            }

            // One full turn per 1000 ms, linear and repeating until cancelled.
            refreshAnimator = ObjectAnimator.ofFloat(ivVipRefresh, "rotation", 0, 360);
            refreshAnimator.setRepeatCount(Animation.INFINITE);

            refreshAnimator.setDuration(1000);
            refreshAnimator.setInterpolator(new LinearInterpolator());
            refreshAnimator.start();

        } else {
            // Stopping always returns the icon to 0 degrees.
            if (refreshAnimator != null) {
                refreshAnimator.cancel();
                refreshAnimator = null;
                ivVipRefresh.setRotation(0);
            }
        }

        if (refreshing) {
            // 延迟 1s 后回调
            Single timer = Single.timer(1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, timer);
            HomeCallback timerCallback = new HomeCallback(this, 2);
            IToast toast = CentralHub.getService(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(timerCallback, new ToastErrorConsumer(toast, 13));
        }
    }

    public final void updateBannerVisibility() {
        // The banner's top margin is 0 when the notice bar is gone and 10 when it takes space
        // above it.
        if (noticePlayer.getVisibility() == View.GONE) {
            ViewUtils.setMarginTop(banner, 0);
        } else {
            ViewUtils.setMarginTop(banner, 10);
        }

        // With no banner items the banner is hidden instead of showing an empty frame.
        banner.setVisibility(bannerAdapter.getRealCount() == 0 ? View.GONE : View.VISIBLE);
    }

    public final void updateRouteState(int newRoute) {
        // Route 0 highlights the out label in primary bold; any other value counts as route 1. The
        // toggle is moved to match.
        if (newRoute == 0) {
            tvRouteOut.setTextColor(ContextCompat.getColor(requireContext(), R.color.uikit_color_primary));
            tvRouteOut.setTypeface(null, Typeface.BOLD);
            tvRouteIn.setTextColor(ContextCompat.getColor(requireContext(), R.color.uikit_color_third_text));
            tvRouteIn.setTypeface(null, Typeface.NORMAL);
            routeToggle.turnOff(false);

        } else {
            tvRouteOut.setTextColor(ContextCompat.getColor(requireContext(), R.color.uikit_color_third_text));
            tvRouteOut.setTypeface(null, Typeface.NORMAL);
            tvRouteIn.setTextColor(ContextCompat.getColor(requireContext(), R.color.uikit_color_primary));
            tvRouteIn.setTypeface(null, Typeface.BOLD);
            routeToggle.turnOn(false);
        }
    }

    public final void updateServerInfo() {
        Pair<ClashServerManager.AppServersBean.LabelBean, ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> pair = ClashServerManager.getInstance().getSelectedServer();
        // With no selected server the icon is hidden and the generic server label is shown.
        if (pair == null) {
            ivServer.setVisibility(View.GONE);
            tvServer.setText(R.string.app_home_server);

        } else {
            // The old drawable and any pending image load are cleared first so a late load cannot
            // show the previous server's icon.
            ivServer.setImageDrawable(null);
            ImageUtil.clear(requireContext(), ivServer);
            // Icon sources in order: a bundled resource, then a non-empty URL, otherwise no icon
            // at all.
            if (pair.first.iconRes != null) {
                ivServer.setVisibility(View.VISIBLE);
                ivServer.setImageResource(pair.first.iconRes);

            } else if (!TextUtils.isEmpty(pair.first.iconUrl)) {
                ivServer.setVisibility(View.VISIBLE);
                ImageUtil.getInstance().load(requireContext(), pair.first.iconUrl, ivServer, 0);

            } else {
                ivServer.setVisibility(View.GONE);
            }
            tvServer.setText(pair.second.name);
        }
    }

    public final void updateRouteGroup(ConfigBean configInfo) {
        // More than one available route shows the route group and moves the mode row up to margin
        // 40; otherwise the group is hidden and the row sits at 58.
        if (configInfo != null && configInfo.getAvailable_routes().size() > 1) {
            grpRoute.setVisibility(View.VISIBLE);
            ViewUtils.setMarginTop(clMode, 40);
        } else {
            grpRoute.setVisibility(View.GONE);
            ViewUtils.setMarginTop(clMode, 58);
        }
    }

    public final void updateWebsite() {
        String website = ServerConfigProxy.getInstance().config.getData().getOfficialWebsite();
        // A null or empty website hides the link.
        if (TextUtils.isEmpty(website)) {
            tvWebsite.setVisibility(View.GONE);
        } else {
            tvWebsite.setVisibility(View.VISIBLE);
            if (website.startsWith("https://")) {
                website = website.substring("https://".length());
            } else if (website.startsWith("http://")) {
                website = website.substring("http://".length());
            }
            tvWebsite.setText(I18nUtil.format(getString(R.string.app_home_website), website));
        }
    }

    // endregion

    // region -- banner

    public static class BannerAdapter extends com.youth.banner.adapter.BannerAdapter<BannersV2Bean.BannerBean, BannerHolder> {

        /**
         * A null list is passed on when the fragment creates the adapter, so the banner stays
         * hidden until data is set.
         */
        public BannerAdapter(List<BannersV2Bean.BannerBean> mDatas) {
            super(mDatas);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public final BannerHolder onCreateHolder(ViewGroup parent, int viewType) {
            // Each page is a full-size image stretched with FIT_XY and given rounded corners of
            // 29, matching the banner's own rounding.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            ViewUtils.setRoundCorner(imageView, 29);

            return new BannerHolder(imageView);
        }

        @Override
        public final void onBindView(BannerHolder holder, BannersV2Bean.BannerBean data, int position, int size) {
            // The scale type is set again on every bind before loading the cover into the same
            // view.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            ImageUtil.getInstance().load(holder.itemView.getContext(), data.getCover(), holder.imageView, 0);
        }
    }

    public static class BannerHolder extends RecyclerView.ViewHolder {

        /**
         * The page's image view, kept so binding needs no lookup.
         */
        public final ImageView imageView;

        public BannerHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    // 自定义 indicator
    public static class BannerIndicator extends BaseIndicator {

        public BannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public final void onDraw(Canvas canvas) {
            // Draws nothing extra for zero or one item. Item height equals the normal width, so
            // unselected items are circles and the selected item is a pill of the same height and
            // selectedWidth long.
            super.onDraw(canvas);
            int count = config.getIndicatorSize();
            if (count <= 1) {
                // 不展示指示器
            } else {
                float itemWidth = config.getNormalWidth();
                float itemHeight = config.getNormalWidth();
                float corner = itemHeight / 2;
                float left = 0;
                float top = 0;
                float right;
                float bottom = itemHeight;
                for (int i = 0; i < count; i++) {
                    // The selected pill is a translucent grey rounded rectangle with the selected
                    // colour drawn 1 pixel inside it, leaving a thin grey rim. Example with the
                    // widths set in onViewCreated: item 0 selected spans 0 to 14dp and the next
                    // dot starts at 19dp.
                    if (config.getCurrentPosition() == i) {
                        // 绘制背景阴影
                        mPaint.setStyle(Paint.Style.FILL);
                        mPaint.setColor(0x80B4B4B4);
                        right = left + config.getSelectedWidth();
                        canvas.drawRoundRect(left, top, right, bottom, corner, corner, mPaint);

                        // 绘制选中色
                        mPaint.setColor(config.getSelectedColor());
                        canvas.drawRoundRect(left + 1, top + 1, right - 1, bottom - 1, corner - 1, corner - 1, mPaint);

                        left += config.getSelectedWidth() + config.getIndicatorSpace();
                    } else {
                        // 绘制线条
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setStrokeWidth(1);
                        mPaint.setColor(0x80B4B4B4);
                        right = left + itemWidth;
                        canvas.drawCircle((left + right) / 2, itemHeight / 2, corner - 1, mPaint);

                        // 绘制背景
                        mPaint.setStyle(Paint.Style.FILL);
                        mPaint.setColor(config.getNormalColor());
                        canvas.drawCircle((left + right) / 2, itemHeight / 2, corner - 1, mPaint);

                        // Advances by one normal width plus the spacing; the selected branch
                        // advances by the selected width instead.
                        left = right + config.getIndicatorSpace();
                    }
                }
            }
        }

        @Override
        public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // For one item or fewer the size from super.onMeasure is kept.
            int count = config.getIndicatorSize();
            if (count <= 1) {
                return; // 不显示指示器
            }
            // Width is one selected item plus (count - 1) gaps and (count - 1) normal dots,
            // exactly the distance onDraw covers; with 3 items, 14 + 2 × 5 + 2 × 7 = 38dp.
            int width = config.getSelectedWidth() + config.getIndicatorSpace() * (count - 1) + config.getNormalWidth() * (count - 1);
            setMeasuredDimension(width, config.getNormalWidth());
        }
    }

    // endregion

    public interface Listener {}
}
