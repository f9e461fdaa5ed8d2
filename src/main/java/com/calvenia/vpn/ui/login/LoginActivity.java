/*
 * Hosts the login screen. It asks TopControllerFactory for a top controller and builds a
 * BottomController for guest and Google sign-in, both from the cached ConfigBean and InfoBean,
 * then shows or hides the three view areas to match. The controllers report back into this
 * activity. It ends the flow by resolving every SingleEmitter queued in
 * LoginManager.pendingEmitters and clearing loggingIn: finishLogin resolves them with a success
 * value, and cancelLogin fails them with an ApiException. A lifecycle observer also runs
 * cancelLogin on a destroy that is no configuration change, so callers still waiting then get the
 * cancel error, while a rotation keeps them for the rebuilt screen; an
 * ApiConfigChangedEvent rebuilds the controllers on the main thread.
 */
package com.calvenia.vpn.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.LoginManager;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.calvenia.vpn.ui.login.controller.bottom.BottomController;
import com.calvenia.vpn.ui.login.controller.top.BaseTopController;
import com.calvenia.vpn.ui.login.controller.top.NoneTopController;
import com.calvenia.vpn.ui.login.controller.top.TopControllerFactory;
import com.jsdata.phase.app.R;

import io.reactivex.SingleEmitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements BaseTopController.Listener, BottomController.Listener {

    /**
     * Result code set on cancel; 0 is the same value as Activity.RESULT_CANCELED, so the caller
     * sees a cancellation.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * Created in a field initializer so it exists before the activity starts, as the Activity
     * Result API requires; the register screen is launched through it, so that screen's result
     * comes back to the ClickDispatcher given here.
     */
    public final ActivityResultLauncher<Intent> loginResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ClickDispatcher(this, 0));

    public CommonNavView navView;
    public ConstraintLayout topContainer;
    public TextView otherLoginView;
    public LinearLayout bottomContainer;

    /**
     * Current top controller; it is replaced on every refreshControllers call and the previous one
     * is handed to the factory.
     */
    public BaseTopController topController;

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_login;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void releaseResources() {
        CommonRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        navView = findViewById(R.id.cnv_nav);
        topContainer = findViewById(R.id.cl_top_login);
        otherLoginView = findViewById(R.id.tv_other);
        bottomContainer = findViewById(R.id.ll_bottom_login);

        // 设置监听
        navView.setListener(new ClickDispatcher(this, 7));

        // 设置生命周期回调
        getLifecycle().addObserver(new LoginActivity.MyLifecycleObserver(this));

        // 刷新可操作的控件
        ConfigBean config = ApiConfigProxy.getInstance().config;
        InfoBean info = SelfInfoProxy.getInstance().info;
        // Builds the controllers from whatever config and self info are cached now; either may be
        // null, and BottomController then offers neither guest nor Google sign-in.
        refreshControllers(config, info);

        CommonRepository.getInstance().getEventBus().register(this);
    }

    /**
     * 取消登录
     */
    public final void cancelLogin() {
        LoginManager manager = LoginManager.getInstance();
        ApiException exception = new ApiException(getString(R.string.app_login_canceled), -1, null);
        // loggingIn is cleared before any emitter fires, so code run by a subscriber already sees
        // that no login is in progress.
        manager.loggingIn = false;
        LinkedList emitters = manager.pendingEmitters;
        // The loop runs over a copy and the shared queue is cleared first, so an emitter added by
        // a callback neither disturbs the iteration nor gets failed by this cancel.
        ArrayList list = new ArrayList<>(emitters);
        emitters.clear();
        for (Object emitter : list) {
            ((SingleEmitter) emitter).onError(exception);
        }
        setResult(DEFAULT_CODE);
        finish();
    }

    /**
     * 结束登录
     */
    public final void finishLogin(boolean byPassword) {
        // Both branches drain the same queue the same way; waiting callers receive 1 when
        // byPassword is true and 0 otherwise, and the activity result is RESULT_OK either way.
        if (byPassword) {
            LoginManager manager = LoginManager.getInstance();
            manager.loggingIn = false;
            LinkedList emitters = manager.pendingEmitters;
            ArrayList list = new ArrayList<>(emitters);
            emitters.clear();
            for (Object emitter : list) {
                ((SingleEmitter) emitter).onSuccess(1);
            }
        } else {
            LoginManager manager = LoginManager.getInstance();
            manager.loggingIn = false;
            LinkedList emitters = manager.pendingEmitters;
            ArrayList list = new ArrayList<>(emitters);
            emitters.clear();
            for (Object emitter : list) {
                ((SingleEmitter) emitter).onSuccess(0);
            }
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 初始化控制器
     */
    public final void refreshControllers(ConfigBean config, InfoBean info) {
        topController = TopControllerFactory.createTopController(this, this, config, info, topController);
        // A fresh BottomController is built on every call; it sets itself as click listener on the
        // guest, phone and Google views, replacing the one from the previous call.
        BottomController bottomController = new BottomController(this, this, config, info);
        boolean topNone = topController instanceof NoneTopController;

        // Example: with a NoneTopController only the bottom row shows; with any other top
        // controller and a config that turns off guest and Google, noExtraLogin is true, so only
        // the form shows and both the divider text and the bottom row are hidden.
        if (topNone) {
            // 没有账密登录/验证码登录
            topContainer.setVisibility(View.GONE);
            otherLoginView.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            // 有账密登录
            topContainer.setVisibility(View.VISIBLE);
            if (bottomController.noExtraLogin) {
                otherLoginView.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
            } else {
                otherLoginView.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Delivered on the main thread because refreshControllers changes view visibility; it takes
     * the event's new config but the currently cached self info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        ConfigBean config = event.config;
        InfoBean info = SelfInfoProxy.getInstance().info;
        refreshControllers(config, info);
    }

    /**
     * Holds the activity weakly so this observer does not keep a destroyed activity reachable.
     */
    private static class MyLifecycleObserver implements LifecycleEventObserver {

        private final WeakReference<LoginActivity> reference;

        public MyLifecycleObserver(LoginActivity activity) {
            this.reference = new WeakReference<>(activity);
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            LoginActivity activity = reference.get();
            // After finishLogin the queue is already empty, so this cancel gives no emitter a
            // second signal; it only fails emitters still waiting. A rotation rebuilds the screen
            // and cancels nothing.
            if (activity != null && event == Lifecycle.Event.ON_DESTROY && !activity.isChangingConfigurations()) {
                activity.cancelLogin();
            }
        }
    }
}
