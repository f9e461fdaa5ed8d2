/*
 * Base for the top part of the login screen: the constructor binds every account, phone, password
 * and code widget from the activity's layout into public final fields, and decides once whether
 * the register link is shown. Subclasses and TopControllerFactory then change the visibility,
 * layout params and listeners of these same views, so each controller works on the activity's
 * shared views rather than on views of its own; release takes its watchers and layout listener off
 * them again before the next controller is built.
 */
package com.calvenia.vpn.ui.login.controller.top;

import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTopController {
    public interface Listener {

    }

    public final LoginActivity activity;
    public final LoginActivity loginActivity;
    public final TextView accountLabel;
    public final TextView phoneCodeLabel;
    public final EditText accountInput;
    public final EditText phoneInput;
    public final ConstraintLayout passwordLayout;
    public final EditText passwordInput;
    public final ImageView passwordVisibleIcon;
    public final ConstraintLayout codeLayout;
    public final EditText codeInput;
    public final CountdownTextView codeCountdown;
    public final TextView registerLink;
    public final TextView forgetPasswordLink;
    public final Button loginButton;
    // Undoes each listener added through addTextWatcher and addLayoutListener
    private final List<Runnable> removals = new ArrayList<>();

    /**
     * Looks views up with findViewById, so it must run after the activity has set a layout holding
     * these ids; an id missing from that layout leaves its field null.
     */
    public BaseTopController(final LoginActivity activity, final LoginActivity loginActivity, final ConfigBean configBean, final InfoBean infoBean) {
        this.activity = activity;
        this.loginActivity = loginActivity;
        accountLabel = activity.findViewById(R.id.tv_account);
        phoneCodeLabel = activity.findViewById(R.id.tv_phone_code);
        accountInput = activity.findViewById(R.id.et_account);
        phoneInput = activity.findViewById(R.id.et_phone);
        passwordLayout = activity.findViewById(R.id.cl_password);
        passwordInput = activity.findViewById(R.id.et_password);
        passwordVisibleIcon = activity.findViewById(R.id.iv_password_visible);
        codeLayout = activity.findViewById(R.id.cl_code);
        codeInput = activity.findViewById(R.id.et_code);
        codeCountdown = activity.findViewById(R.id.ctv_code);
        registerLink = activity.findViewById(R.id.tv_register);
        forgetPasswordLink = activity.findViewById(R.id.tv_forget_password);
        loginButton = activity.findViewById(R.id.btn_login);

        // 是否显示跳转注册按钮
        if ((infoBean != null && infoBean.isIs_guest()) || configBean == null || configBean.isIs_guest_register()
                || (!configBean.isIs_email_register() && !configBean.isIs_phone_register())) {
            // The link is hidden for a guest user, for a null config, when guest registration is
            // on, or when neither email nor phone registration is enabled; for example, a
            // non-guest user whose config has guest registration off, email off and phone on falls
            // through to VISIBLE.
            registerLink.setVisibility(View.GONE);
        } else {
            registerLink.setVisibility(View.VISIBLE);
        }
    }

    public final void addTextWatcher(final EditText input, final TextWatcher watcher) {
        input.addTextChangedListener(watcher);
        removals.add(() -> input.removeTextChangedListener(watcher));
    }

    public final void addLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        removals.add(() -> view.getViewTreeObserver().removeOnGlobalLayoutListener(listener));
    }

    // Takes this controller's listeners off the shared views, so it no longer reacts to them
    public final void release() {
        for (Runnable removal : removals) {
            removal.run();
        }
        removals.clear();
    }
}
