/*
 * Handles an account-and-password login form on its own, with no phone-code mode.
 * refreshLoginButton enables login only when both inputs are non-empty. onThrottleClick dispatches
 * by view id to toggle password visibility, open the register or forgot-password screen, or
 * validate the inputs and send the login request. The request is observed on the main thread and
 * disposed when the login activity is destroyed. Its result goes to a ClickDispatcher on success
 * or a toast on error.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.util.TypedValue;
import android.graphics.Typeface;
import callbacks.ToastErrorConsumer;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.repository.VerifyCodeRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.ForgetPasswordActivity;
import com.calvenia.vpn.ui.RegisterActivity;
import com.calvenia.vpn.ui.login.ClickDispatcher;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.util.ValidUtil;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

public class AccountTopController extends BaseTopController implements ThrottleClickListener {

    public AccountTopController(LoginActivity activity, LoginActivity listener, ConfigBean config, InfoBean info) {
        super(activity, listener, config, info);
    }

    /**
     * An empty field gets 16dip normal text and a non-empty one 22dip bold, as in the combined
     * form.
     */
    public final void refreshNameFontSize() {
        refreshFontSize(accountInput);
    }

    public final void refreshPasswordFontSize() {
        refreshFontSize(passwordInput);
    }

    private static void refreshFontSize(EditText input) {
        if (AppHelper.isEmpty(input)) {
            input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
            input.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22F);
            input.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    public final void refreshLoginButton() {
        // For example, account "user" with an empty password leaves the button disabled.
        boolean enabled = !AppHelper.isEmpty(accountInput) && !AppHelper.isEmpty(passwordInput);
        loginButton.setEnabled(enabled);
    }

    @Override
    public final void onThrottleClick(View v) {
        final int id = v.getId();
        final EditText passwordEdit = passwordInput;

        if (id == R.id.iv_password_visible) {
            ImageView viewV = passwordVisibleIcon;
            // Flipped before it is read, so a selected icon means the password is shown as plain
            // text.
            viewV.setSelected(!viewV.isSelected());
            if (viewV.isSelected()) {
                // 可见
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                // 不可见
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end, since the transformation change may have moved it.
            Editable etable = passwordEdit.getText();
            if (etable != null) {
                Selection.setSelection(etable, etable.length());
            }
            return;
        }

        if (id == R.id.tv_register) {
            // 注册
            RouterImpl router = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), RegisterActivity.class);
            // Uses the login activity's launcher so the registration result reaches LoginActivity;
            // forgot password passes null and expects no result.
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

        // Ids other than the login button are ignored.
        if (id != R.id.btn_login) {
            return;
        }

        // 账号密码登录
        String account = accountInput.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(account)) {
            CentralHub.getService(IToast.class).show(R.string.app_login_account_prompt);
            return;
        }
        String password = AppHelper.getText(passwordEdit);
        if (!ValidUtil.isValidPassword(password)) {
            CentralHub.getService(IToast.class).show(R.string.app_register_password_prompt);
            return;
        }

        VerifyRepository repository = VerifyRepository.getInstance();
        // Sent only after both checks pass; the subscription is dropped at ON_DESTROY, so a late
        // reply never reaches a destroyed screen.
        Single single = AppHelper.schedule(repository.requester.request(new VerifyCodeRequest(repository, account, password, 4)))
                .observeOn(AndroidSchedulers.mainThread());

        SingleSubscribeProxy proxy = AppHelper.bindLifecycle(loginActivity.getLifecycle(),
                Lifecycle.Event.ON_DESTROY,
                single);
        ClickDispatcher onSuccess = new ClickDispatcher(loginActivity, 9);
        IToast toast = CentralHub.getService(IToast.class);
        // Throws NullPointerException before subscribing if no IToast service is registered.
        Objects.requireNonNull(toast);
        proxy.subscribe(onSuccess, new ToastErrorConsumer(toast, 13));
    }
}
