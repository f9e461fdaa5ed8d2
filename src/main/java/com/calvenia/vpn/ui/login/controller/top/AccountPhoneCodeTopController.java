/*
 * Drives a login form with two modes, account plus password and phone plus SMS code, on top of the
 * inputs held by BaseTopController. switchMode swaps which labels and inputs are active, then
 * refreshLoginButton recomputes whether login is allowed for that mode. onThrottleClick dispatches
 * by view id to the mode tabs, the password visibility toggle, sending an SMS code, opening the
 * register or forgot-password screen, and finally submitting the login for the active mode. Every
 * request is observed on the main thread and disposed when the login activity is destroyed.
 */
package com.calvenia.vpn.ui.login.controller.top;

import callbacks.ToastErrorConsumer;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyCodeRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.third.login.compat.LoginCompatAction;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.ForgetPasswordActivity;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.login.ClickDispatcher;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.util.ValidUtil;
import com.jsdata.phase.app.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class AccountPhoneCodeTopController extends BaseTopController implements ThrottleClickListener {

    /**
     * False, meaning account mode, until switchMode changes it; it decides both the enable rule
     * and which login request the button sends.
     */
    public boolean phoneCodeMode;

    public AccountPhoneCodeTopController(LoginActivity activity, LoginActivity listener, ConfigBean config,
                                         InfoBean info) {
        super(activity, listener, config, info);
    }

    public final void switchMode(boolean phoneCode, boolean force) {
        // force reapplies the layout even when the mode is unchanged; with phoneCodeMode false,
        // switchMode(false, true) still restyles everything, while switchMode(false, false)
        // returns at once.
        if (phoneCodeMode == phoneCode && !force) {
            // 相同就不切换
            return;
        }
        phoneCodeMode = phoneCode;
        if (phoneCodeMode) {
            // 切换为验证码
            accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            accountLabel.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_sixth_text));
            accountInput.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            phoneCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            phoneCodeLabel.setTextColor(Color.BLACK);
            phoneInput.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
        } else {
            // 切换账号
            accountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            accountLabel.setTextColor(Color.BLACK);
            accountInput.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            phoneCodeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            phoneCodeLabel.setTextColor(ContextCompat.getColor(activity, R.color.uikit_color_sixth_text));
            phoneInput.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
        }
        // Run last so the button state matches the mode just applied.
        refreshLoginButton();
    }

    public final void refreshLoginButton() {
        boolean enabled;
        // Only the active mode's fields count; in code mode, a filled account and password still
        // leave the button disabled until both phone and code are non-empty.
        if (phoneCodeMode) {
            enabled = !AppHelper.isEmpty(phoneInput)
                    && !AppHelper.isEmpty(codeInput);
        } else {
            enabled = !AppHelper.isEmpty(accountInput) && !AppHelper.isEmpty(passwordInput);
        }
        loginButton.setEnabled(enabled);
    }

    @Override
    public final void onThrottleClick(View v) {
        final int id = v.getId();

        if (id == R.id.tv_account) {
            switchMode(false, false);
            return;
        }

        if (id == R.id.tv_phone_code) {
            switchMode(true, false);
            return;
        }

        final EditText phoneEdit = phoneInput;
        final EditText passwordEdit = passwordInput;

        if (id == R.id.iv_password_visible) {
            ImageView viewV = passwordVisibleIcon;
            // The selected state is flipped first and then read, so a selected icon means the
            // password is shown as plain text.
            viewV.setSelected(!viewV.isSelected());
            if (viewV.isSelected()) {
                // 可见
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                // 不可见
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            Editable etable = passwordEdit.getText();
            if (etable != null) {
                Selection.setSelection(etable, etable.length());
            }
            return;
        }

        if (id == R.id.ctv_code) {
            // 点击发送验证码
            String value = phoneEdit.getText().toString().replace(" ", "");
            if (!RegexUtils.isMatch("^[1]\\d{10}$", value)) {
                CentralHub.getService(IToast.class).show(R.string.app_forget_password_wrong_phone);
                return;
            }
            Single single = AppHelper.schedule(CommonRepository.sendPhoneCode(value)).observeOn(AndroidSchedulers.mainThread());
            Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
            // Bound with AutoDispose directly rather than through AppHelper.bindLifecycle, but it
            // still ends at ON_DESTROY; success goes to a LoginCompatAction on this controller and
            // failure to a toast.
            SingleSubscribeProxy proxy = (SingleSubscribeProxy) AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(activity, event)).apply(single);
            LoginCompatAction onSuccess = new LoginCompatAction(this, 6);
            IToast toast = CentralHub.getService(IToast.class);
            Objects.requireNonNull(toast);
            proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
            return;
        }

        if (id == R.id.tv_register) {
            // 注册
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), RegisterActivity.class);
            // Started with the login activity's result launcher so the register screen's result
            // reaches LoginActivity; forgot password passes null, so no result from it is handled.
            router.startActivity(ActivityUtils.getTopActivity(), intent, loginActivity.loginResultLauncher);
            return;
        }

        if (id == R.id.tv_forget_password) {
            // 忘记密码
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), ForgetPasswordActivity.class);
            router.startActivity(ActivityUtils.getTopActivity(), intent, null);
            return;
        }

        // Any other id is ignored; only the login button falls through to the submit logic below.
        if (id != R.id.btn_login) {
            return;
        }

        if (phoneCodeMode) {
            // 验证码登录
            String phoneV = phoneEdit.getText().toString().replace(" ", "");
            if (!RegexUtils.isMatch("^[1]\\d{10}$", phoneV)) {
                CentralHub.getService(IToast.class).show(R.string.app_forget_password_wrong_phone);
                return;
            }
            String codeV = AppHelper.getText(codeInput);

            VerifyRepository repository = VerifyRepository.getInstance();
            // Uses the same VerifyCodeRequest class as password login, with phone and code and a
            // different last argument; both success and failure go to ClickDispatcher instances
            // instead of a toast.
            Single single = AppHelper.schedule(repository.requester.request(new VerifyCodeRequest(repository, phoneV, codeV, 2)))
                    .observeOn(AndroidSchedulers.mainThread());

            AppHelper.bindLifecycle(loginActivity.getLifecycle(),
                    Lifecycle.Event.ON_DESTROY,
                    single)
                    .subscribe(new ClickDispatcher(loginActivity, 2),
                            new ClickDispatcher(loginActivity, 3));
            return;
        }

        // 账号密码登录
        String account = accountInput.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(account)) {
            CentralHub.getService(IToast.class).show(R.string.app_login_account_prompt);
            return;
        }
        String password = AppHelper.getText(passwordEdit);
        // The password must pass ValidUtil before any request is built; a failing value only shows
        // the prompt.
        if (!ValidUtil.isValidPassword(password)) {
            CentralHub.getService(IToast.class).show(R.string.app_register_password_prompt);
            return;
        }

        VerifyRepository repository = VerifyRepository.getInstance();
        Single single = AppHelper.schedule(repository.requester.request(new VerifyCodeRequest(repository, account, password, 4)))
                .observeOn(AndroidSchedulers.mainThread());

        SingleSubscribeProxy proxy = AppHelper.bindLifecycle(loginActivity.getLifecycle(),
                Lifecycle.Event.ON_DESTROY,
                single);
        ClickDispatcher onSuccess = new ClickDispatcher(loginActivity, 9);
        IToast toast = CentralHub.getService(IToast.class);
        Objects.requireNonNull(toast);
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
    }
}
