/*
 * Handles the phone-number and verification-code login form: refreshLoginButton keeps the login
 * button enabled only while both fields hold text, and onThrottleClick dispatches taps on the code
 * countdown, the register link and the login button. Sending a code and logging in both check the
 * phone number first, run their request through AppHelper scheduler helpers, observe on the main
 * thread and are disposed at ON_DESTROY. Results go to the toast service, the countdown or the
 * LoginActivity callbacks.
 */
package com.calvenia.vpn.ui.login.controller.top;

import com.calvenia.vpn.ui.login.ClickDispatcher;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PhoneCodeTopController extends BaseTopController implements ThrottleClickListener {


    public PhoneCodeTopController(final LoginActivity activity, final LoginActivity loginActivity, ConfigBean configBean, final InfoBean infoBean) {
        super(activity, loginActivity, configBean, infoBean);
    }

    /**
     * Called by the text watchers that TopControllerFactory attaches to the phone and code inputs,
     * and once right after wiring; for example, a filled phone field with an empty code field
     * leaves the button disabled.
     */
    public final void refreshLoginButton() {
        final boolean phoneInputEmpty = AppHelper.isEmpty(phoneInput);
        final boolean codeInputEmpty = AppHelper.isEmpty(codeInput);
        loginButton.setEnabled(!phoneInputEmpty && !codeInputEmpty);
    }

    @Override
    public final void onThrottleClick(final View view) {
        // Dispatches on the clicked view's id; a tap on any other view does nothing.
        if (view.getId() == R.id.ctv_code) {
            // Spaces are stripped before the check, so "123 4567 8901" becomes "12345678901",
            // eleven digits led by 1, and passes, while a ten-digit number gets the wrong-phone
            // toast and sends no request. On success the countdown starts; on error the throwable
            // is handed to the toast service's show.
            final String phone = phoneInput.getText().toString().replace(" ", "");
            if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_phone);
                return;
            }
            // 发送验证码
            AppHelper.schedule(CommonRepository.getInstance().sendPhoneCode(phone))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                    .subscribe(response -> codeCountdown.startCountdown(), CentralHub.get(IToast.class)::show);
        } else if (view.getId() == R.id.tv_register) {
            // Opens RegisterActivity from the current top activity through RouterImpl, passing
            // loginActivity.loginResultLauncher as the launcher for its result.
            final RouterImpl router = RouterImpl.getInstance();
            final Intent intent = new Intent(Utils.getApp(), RegisterActivity.class);
            router.startActivity(ActivityUtils.getTopActivity(), intent, loginActivity.loginResultLauncher);
        } else if (view.getId() == R.id.btn_login) {
            final String phone = phoneInput.getText().toString().replace(" ", "");
            if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_phone);
                return;
            }
            final String code = AppHelper.getText(codeInput);
            // The phone is checked the same way as for sending a code; the login call is wrapped
            // by repository.requester.request, bound to loginActivity.getLifecycle() instead of
            // the activity lifecycle used for sending the code, and reports to ClickDispatcher 2 or
            // 3 on the main thread.
            final VerifyRepository repository = VerifyRepository.getInstance();
            // 验证码登陆
            AppHelper.bindLifecycle(loginActivity.getLifecycle(), Lifecycle.Event.ON_DESTROY,
                    AppHelper.schedule(repository.requester.request(() -> repository.loginByPhoneCode(phone, code)))
                            .observeOn(AndroidSchedulers.mainThread()))
                    .subscribe(new ClickDispatcher(loginActivity, 2), new ClickDispatcher(loginActivity, 3));
        }
    }
}
