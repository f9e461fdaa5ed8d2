/*
 * Sets up the guest, phone-auth and Google sign-in views below the login form and handles their
 * clicks. The constructor decides from ConfigBean, InfoBean and Play services availability which
 * options to show. It exposes noExtraLogin, which LoginActivity uses to hide the whole bottom row.
 * Each click builds a Single that is observed on the main thread and bound to the activity
 * lifecycle until ON_DESTROY. Success goes to a ClickDispatcher on the activity, and failures go
 * to a toast or dialog handler.
 */
package com.calvenia.vpn.ui.login.controller.bottom;

import callbacks.ToastErrorConsumer;

import android.app.Application;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.GuestRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.third.login.Login;
import com.calvenia.third.login.LoginException;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.ui.invite.controller.DialogClickHandler;
import com.calvenia.vpn.ui.login.ClickDispatcher;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

/**
 * 底部登录方式控制器, 包括游客登录, 手机认证, google登录
 */
public class BottomController implements ThrottleClickListener {

    public final LoginActivity activity;

    /**
     * True when neither guest nor Google sign-in is shown; the phone-auth view never counts
     * because the constructor always hides it.
     */
    public final boolean noExtraLogin;

    public BottomController(LoginActivity activity, LoginActivity listener, ConfigBean config, InfoBean info) {
        // Views are looked up on activity, but the stored field takes listener; LoginActivity
        // passes itself as both.
        this.activity = listener;
        Button guestLoginBtn = activity.findViewById(R.id.btn_guest);
        ImageView phoneAuthView = activity.findViewById(R.id.iv_phone_auth);
        ImageView googleLoginView = activity.findViewById(R.id.iv_google);

        guestLoginBtn.setOnClickListener(this);
        phoneAuthView.setOnClickListener(this);
        googleLoginView.setOnClickListener(this);

        // 控制显示
        boolean hasGuest;
        // Guest sign-in needs no cached self info plus a config with guest registration on; for
        // example, once an InfoBean is loaded the guest button stays hidden whatever the config
        // says.
        if (info == null && config != null) {
            hasGuest = config.isIs_guest_register();
        } else {
            hasGuest = false;
        }

        boolean hasGoogle;
        // Google is offered only when the config enables it and Play services report 0, which is
        // ConnectionResult.SUCCESS; a missing or outdated Play services install hides the icon.
        if (config != null && config.isIs_google_login()) {
            Application application = Utils.getApp();
            hasGoogle = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(application,
                    GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0;
        } else {
            hasGoogle = false;
        }

        guestLoginBtn.setVisibility(hasGuest ? View.VISIBLE : View.GONE);
        googleLoginView.setVisibility(hasGoogle ? View.VISIBLE : View.GONE);
        // Hidden regardless of config, so phone auth plays no part in noExtraLogin.
        phoneAuthView.setVisibility(View.GONE);

        ViewUtils.setRoundCorner(googleLoginView, 0.0F);

        this.noExtraLogin = !(hasGuest || hasGoogle);
    }

    @Override
    public final void onThrottleClick(View v) {
        final int id = v.getId();
        final Lifecycle lifecycle = activity.getLifecycle();

        if (id == R.id.btn_guest) {
            // 游客登录
            VerifyRepository repository = VerifyRepository.getInstance();
            // The guest request is observed on the main thread and disposed at ON_DESTROY, so a
            // late reply does not reach a destroyed screen; errors are shown as toasts.
            Single single = AppHelper.schedule(repository.requester.request(new GuestRequest(repository, 2)))
                    .observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY, single);
            ClickDispatcher onSuccess = new ClickDispatcher(activity, 13);
            IToast toast = CentralHub.getService(IToast.class);
            // Throws NullPointerException before subscribing if no IToast service is registered.
            Objects.requireNonNull(toast);
            proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
        } else if (id == R.id.iv_phone_auth) {
            // 手机认证
            activity.getString(R.string.app_login_agreement_prefix);
            Single single = Single.error(new LoginException()).observeOn(AndroidSchedulers.mainThread());
            AppHelper.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY, single)
                    .subscribe(new ClickDispatcher(activity, 8), new DialogClickHandler(2));
        } else if (id == R.id.iv_google) {
            // 谷歌登录
            Single single = AppHelper.schedule(Login.signInWithGoogle(activity)).observeOn(AndroidSchedulers.mainThread());
            SingleSubscribeProxy proxy = AppHelper.bindLifecycle(lifecycle, Lifecycle.Event.ON_DESTROY, single);
            ClickDispatcher onSuccess = new ClickDispatcher(activity, 12);
            IToast toast = CentralHub.getService(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
        }

    }

    /**
     * Declares no methods; LoginActivity implements it and is passed as the listener.
     */
    public interface Listener {

    }
}
