/*
 * Drives a sign-up screen where the user registers with either an email address or a phone number,
 * a password, an invite code and, when the server config asks for it, a verification code.
 * initView reads the cached config once, turns its flags into emailVerifyRequired,
 * phoneVerifyRequired and inviteCodeForced, lays out the mode tabs and calls switchMode to pick
 * the first mode. switchMode and a shared text watcher both end in updateRegisterButtonState, so
 * the register button tracks the current mode and the field contents. onThrottleClick handles tab
 * switches, code requests and the register request, checking input locally before each network
 * call and handing each request to AppHelper.bindLifecycle with this activity's lifecycle and
 * ON_DESTROY.
 */
package com.calvenia.vpn.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.RegexUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.RegisterCall;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.util.ClipboardUtil;
import com.calvenia.vpn.util.ValidUtil;
import com.jsdata.phase.app.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;

import callbacks.ToastErrorConsumer;

public class RegisterActivity extends BaseActivity implements ThrottleClickListener {
    public static final int ZERO_VALUE = 0;
    public TextView tvEmail;
    public TextView tvPhone;
    public EditText etEmail;
    public EditText etPhone;
    public ConstraintLayout clCode;
    public EditText etCode;
    public CountdownTextView ctvCode;
    public EditText etPassword;
    public EditText etInviteCode;
    public TextView tvLogin;
    public Button btnRegister;
    /**
     * Copied from the config in initView and false when no config is loaded; each decides whether
     * the code row is shown and required in the matching mode.
     */
    public boolean emailVerifyRequired;
    public boolean phoneVerifyRequired;
    /**
     * When true, the invite hint uses the required prompt and the register button stays disabled
     * until the invite field is filled.
     */
    public boolean inviteCodeForced;
    /**
     * True while the email tab is active; only switchMode writes it.
     */
    public boolean emailMode;
    public boolean clipboardFilled = false;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_register;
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
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        tvEmail = findViewById(R.id.tv_email);
        tvPhone = findViewById(R.id.tv_phone);
        etEmail = findViewById(R.id.et_email);
        etPhone = findViewById(R.id.et_phone);
        clCode = findViewById(R.id.cl_code);
        etCode = findViewById(R.id.et_code);
        ctvCode = findViewById(R.id.ctv_code);
        etPassword = findViewById(R.id.et_password);
        etInviteCode = findViewById(R.id.et_invite_code);
        tvLogin = findViewById(R.id.tv_login);
        btnRegister = findViewById(R.id.btn_register);

        // The config may be null; each flag below then falls back to false, and the null branch
        // further down shows both tabs.
        ConfigBean configBean = AppHelper.getConfigProxy().config;
        emailVerifyRequired = (configBean != null && configBean.isIs_email_verify());
        phoneVerifyRequired = (configBean != null && configBean.isIs_phone_verify());
        inviteCodeForced = (configBean != null && configBean.isIs_invite_force());
        etInviteCode.setHint(inviteCodeForced
                ? R.string.app_register_invite_code_prompt
                : R.string.app_register_invite_code_prompt_optional);
        // One watcher is shared by all five inputs, so any edit, even to a field the current mode
        // hides, re-evaluates the register button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButtonState();
            }
        };
        etEmail.addTextChangedListener(textWatcher);
        etPhone.addTextChangedListener(textWatcher);
        etCode.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        etInviteCode.addTextChangedListener(textWatcher);

        // onThrottleClick dispatches on the view id of these five views.
        tvEmail.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        ctvCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // Without a config both tabs are shown and phone mode is selected, the same layout as when
        // phone and email registration are both enabled; the early return is needed because the
        // branches below read the config.
        if (configBean == null) {
            tvPhone.setVisibility(View.VISIBLE);
            tvEmail.setVisibility(View.VISIBLE);
            // The listener removes itself on its first call, so it reapplies the same constraints
            // exactly once, after the first layout pass.
            tvPhone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    tvPhone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvPhone.getLayoutParams();
                    layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                    layoutParams.baselineToBaseline = R.id.tv_email;
                    layoutParams.bottomMargin = 0;
                    tvPhone.setLayoutParams(layoutParams);
                }
            });
            // Clearing bottomToTop and aligning to tv_email's baseline puts the phone tab on the
            // same text line as the email tab, with no bottom margin.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvPhone.getLayoutParams();
            layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.baselineToBaseline = R.id.tv_email;
            layoutParams.bottomMargin = 0;
            tvPhone.setLayoutParams(layoutParams);
            switchMode(false, true);
            return;
        }

        // Three outcomes: phone and email both enabled gives two tabs starting in phone mode;
        // phone only hides the email tab; phone disabled shows only the email tab and starts in
        // email mode, whatever isIs_email_register returns.
        boolean phoneRegisterEnabled = configBean.isIs_phone_register();
        if (phoneRegisterEnabled) {
            tvPhone.setVisibility(View.VISIBLE);
            boolean emailRegisterEnabled = configBean.isIs_email_register();
            if (emailRegisterEnabled) {
                tvEmail.setVisibility(View.VISIBLE);
                tvPhone.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        tvPhone.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvPhone.getLayoutParams();
                        layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                        layoutParams.baselineToBaseline = R.id.tv_email;
                        layoutParams.bottomMargin = 0;
                        tvPhone.setLayoutParams(layoutParams);
                    }
                });
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvPhone.getLayoutParams();
                layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.baselineToBaseline = R.id.tv_email;
                layoutParams.bottomMargin = 0;
                tvPhone.setLayoutParams(layoutParams);
                switchMode(false, true);
            } else {
                tvEmail.setVisibility(View.GONE);
                // With the email tab gone there is no baseline to align with, so the phone tab's
                // bottom is tied to the top of gl_anchor with a 106dp margin, converted to pixels
                // by SizeUtils.dp2px.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvPhone.getLayoutParams();
                layoutParams.bottomToTop = R.id.gl_anchor;
                layoutParams.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.bottomMargin = SizeUtils.dp2px(106f);
                tvPhone.setLayoutParams(layoutParams);
                switchMode(false, true);
            }
        } else {
            tvPhone.setVisibility(View.GONE);
            tvEmail.setVisibility(View.VISIBLE);
            // The phone tab is hidden, so the email tab is pushed down with a top margin of 28
            // through ViewUtils.setMarginTop.
            ViewUtils.setMarginTop(tvEmail, 28f);
            switchMode(true, true);
        }
    }

    /**
     * The active tab is drawn at 22dip in black with its input visible, the other at 18dip in
     * uikit_color_sixth_text with its input gone, and the code row follows that mode's verify
     * flag. initial=true forces a full apply even when the mode is unchanged, which initView needs
     * because emailMode starts false. Example: in phone mode, tapping the phone tab calls
     * switchMode(false, false) and returns at once, while tapping the email tab applies email
     * mode.
     */
    public final void switchMode(boolean emailMode, boolean initial) {
        if (!initial && this.emailMode == emailMode) return;
        this.emailMode = emailMode;
        if (emailMode) {
            tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
            tvEmail.setTextColor(Color.BLACK);
            etEmail.setVisibility(View.VISIBLE);
            tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            tvPhone.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_sixth_text));
            etPhone.setVisibility(View.GONE);
            // The code field keeps its text when the row hides, but updateRegisterButtonState
            // ignores it unless this mode requires verification.
            clCode.setVisibility(emailVerifyRequired ? View.VISIBLE : View.GONE);
        } else {
            tvEmail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            tvEmail.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_sixth_text));
            etEmail.setVisibility(View.GONE);
            tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
            tvPhone.setTextColor(Color.BLACK);
            etPhone.setVisibility(View.VISIBLE);
            clCode.setVisibility(phoneVerifyRequired ? View.VISIBLE : View.GONE);
        }
        updateRegisterButtonState();
    }

    /**
     * Enables the button only when the current mode's identifier, the password, the code if that
     * mode requires verification and the invite code if forced are all non-empty per
     * AppHelper.isEmpty; the other mode's input is not checked. Example: email mode with both
     * flags false needs only etEmail and etPassword filled. Format checks happen later, on click.
     */
    public final void updateRegisterButtonState() {
        if (emailMode)
            btnRegister.setEnabled(!AppHelper.isEmpty(etEmail) && (!emailVerifyRequired || !AppHelper.isEmpty(etCode)) && !AppHelper.isEmpty(etPassword) && (!inviteCodeForced || !AppHelper.isEmpty(etInviteCode)));
        else
            btnRegister.setEnabled(!AppHelper.isEmpty(etPhone) && (!phoneVerifyRequired || !AppHelper.isEmpty(etCode)) && !AppHelper.isEmpty(etPassword) && (!inviteCodeForced || !AppHelper.isEmpty(etInviteCode)));
    }

    @Override
    public void onThrottleClick(View v) {
        // The tab clicks pass initial=false, so tapping the tab that is already active does
        // nothing.
        int id = v.getId();
        if (id == R.id.tv_email) {
            switchMode(true, false);
        } else if (id == R.id.tv_phone) {
            switchMode(false, false);
        } else if (id == R.id.ctv_code) {
            // The code goes to whichever identifier the current mode shows, and that identifier is
            // checked first so a malformed value never reaches the repository.
            if (emailMode) {
                String email = AppHelper.getText(etEmail);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_email);
                    return;
                }
                // observeOn moves the result and error handling onto the main thread.
                // RequestCallback gets a different number for each request kind: 0 here, 1 for
                // phone codes, 3 and 2 for email and phone registration.
                AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        AppHelper.schedule(CommonRepository.getInstance().sendEmailCode(email))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RequestCallback(this, 0),
                                new ToastErrorConsumer(Objects.requireNonNull(CentralHub.get(IToast.class)), 13));
            } else {
                // Spaces are stripped before matching, so an entry like 1 2345 678 901 becomes
                // 12345678901 and passes: the pattern needs exactly 11 digits beginning with 1.
                String phone = etPhone.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_phone);
                    return;
                }
                AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        AppHelper.schedule(CommonRepository.getInstance().sendPhoneCode(phone))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RequestCallback(this, 1),
                                new ToastErrorConsumer(Objects.requireNonNull(CentralHub.get(IToast.class)), 13));
            }
        } else if (id == R.id.tv_login) {
            // Closes this screen without submitting anything.
            finish();
        } else if (id == R.id.btn_register) {
            // The identifier is checked again here because the button state only tests for
            // non-empty fields.
            if (emailMode) {
                String email = AppHelper.getText(etEmail);
                if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_email);
                    return;
                }
                // The code is sent only when email verification is required; otherwise null is
                // passed even if the hidden field holds text.
                String code = emailVerifyRequired ? AppHelper.getText(etCode) : null;
                String password = AppHelper.getText(etPassword);
                // A password rejected by ValidUtil.isValidPassword stops the request here with a
                // prompt toast.
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.get(IToast.class).show(R.string.app_register_password_prompt);
                    return;
                }
                // The invite code is always read and passed, empty or not; when forced, the button
                // state has already made sure it is filled.
                String inviteCode = AppHelper.getText(etInviteCode);
                // The mail filter comes from the config at click time; with no config, or a filter
                // mode other than 1 or 2, no domain check is done.
                ConfigBean configBean = AppHelper.getConfigProxy().config;

                if (configBean != null) {

                    switch (configBean.getMail_filter_mode()) {
                        case 1:
                            String emailSuffix = email.split("@", 2)[1];
                            boolean notInWhitelist = true;
                            for (String suffix : configBean.getMail_filter_list()) {
                                if (suffix.equalsIgnoreCase(emailSuffix)) {
                                    notInWhitelist = false;
                                    break;
                                }
                            }
                            if (notInWhitelist) {
                                // The message string is formatted with the domain that failed the
                                // filter.
                                CentralHub.get(IToast.class).showText(I18nUtil.format(getString(R.string.app_register_invalid_email_filter), emailSuffix));
                                return;
                            }
                            break;
                        case 2:
                            String emailDomain = email.split("@", 2)[1];
                            boolean inBlacklist = false;
                            for (String suffix : configBean.getMail_filter_list()) {
                                if (suffix.equalsIgnoreCase(emailDomain)) {
                                    inBlacklist = true;
                                    break;
                                }
                            }
                            if (inBlacklist) {
                                CentralHub.get(IToast.class).showText(I18nUtil.format(getString(R.string.app_register_invalid_email_filter), emailDomain));
                                return;
                            }
                            break;
                    }
                }

                VerifyRepository repository = VerifyRepository.getInstance();
                // The RegisterCall gets the email as identifier and a final argument of 1; the
                // phone branch passes the phone number and 0.
                AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        AppHelper.schedule(repository.requester.request(new RegisterCall(repository, email, password, code, inviteCode, 1)))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RequestCallback(this, 3),
                                new ToastErrorConsumer(Objects.requireNonNull(CentralHub.get(IToast.class)), 13));
            } else {
                // Phone registration runs the same checks as email registration but skips the mail
                // filter.
                String phone = etPhone.getText().toString().replace(" ", "");
                if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
                    CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_phone);
                    return;
                }
                // As in the email branch, null is sent unless phone verification is required.
                String code = phoneVerifyRequired ? AppHelper.getText(etCode) : null;
                String password = AppHelper.getText(etPassword);
                if (!ValidUtil.isValidPassword(password)) {
                    CentralHub.get(IToast.class).show(R.string.app_register_password_prompt);
                    return;
                }
                String inviteCode = AppHelper.getText(etInviteCode);
                VerifyRepository repository = VerifyRepository.getInstance();
                AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
                        AppHelper.schedule(repository.requester.request(new RegisterCall(repository, phone, password, code, inviteCode, 0)))
                                .observeOn(AndroidSchedulers.mainThread()))
                        .subscribe(new RequestCallback(this, 2),
                                new ToastErrorConsumer(Objects.requireNonNull(CentralHub.get(IToast.class)), 13));
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The clipboard is read at most once per activity instance, on the first time the window
        // gains focus. Clipboard text is usually readable only while the app has focus, which is
        // why this is not done in initView.
        if (hasFocus && !clipboardFilled) {
            clipboardFilled = true;
            String clip = ClipboardUtil.getClipText();
            // Any clipboard text replaces what is in the invite field, and the shared watcher then
            // re-evaluates the register button.
            if (clip != null) etInviteCode.setText(clip);
        }
    }
}
