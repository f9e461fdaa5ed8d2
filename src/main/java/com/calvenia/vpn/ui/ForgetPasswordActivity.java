/*
 * Resets a forgotten password by email or by phone, chosen with two tabs. The emailMode field is
 * the shared state. switchMode restyles the tabs and shows one identifier input,
 * updateConfirmState enables confirm only when that identifier, the code and the new password are
 * filled, and onThrottleClick picks the email or phone branch from it. The code button validates
 * the identifier and requests a verification code; confirm validates again and posts the reset to
 * an email or phone endpoint. Each request is scheduled through AppHelper, observed on the main
 * thread, bound to ON_DESTROY and answered by a PasswordChangeHandler or an error toast.
 */
package com.calvenia.vpn.ui;

import io.reactivex.Single;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.RegexUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.FindPasswordBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.FindPasswordByPhoneBean;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.countdowntext.CountdownTextView;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.util.ValidUtil;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import callbacks.ToastErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.util.HashMap;

public class ForgetPasswordActivity extends BaseActivity implements ThrottleClickListener {

  public static final int DEFAULT_MODE = 0;

  /**
   * This starts false. initView then forces phone mode, and after that only switchMode changes it.
   */
  public boolean emailMode;

  public TextView emailTab;
  public TextView phoneTab;

  public EditText emailInput;
  public EditText phoneInput;
  public EditText codeInput;
  public EditText passwordInput;

  public CountdownTextView codeButton;

  public TextView loginLink;
  public Button confirmButton;
  public TextView serviceLink;

  @Override
  public final int getNaviViewId() {
    return R.id.vw_navi;
  }

  @Override
  public final int getLayoutId() {
    return R.layout.app_activity_forget_password;
  }

  @Override
  public final int getStatusViewId() {
    return R.id.vw_status;
  }

  @Override
  public final void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);

    emailTab = (TextView) findViewById(R.id.tv_email);
    phoneTab = (TextView) findViewById(R.id.tv_phone);

    emailInput = (EditText) findViewById(R.id.et_email);
    phoneInput = (EditText) findViewById(R.id.et_phone);
    codeInput = (EditText) findViewById(R.id.et_code);
    passwordInput = (EditText) findViewById(R.id.et_password);

    codeButton = (CountdownTextView) findViewById(R.id.ctv_code);

    loginLink = (TextView) findViewById(R.id.tv_login);
    confirmButton = (Button) findViewById(R.id.btn_confirm);
    serviceLink = (TextView) findViewById(R.id.tv_service);

    phoneTab.getViewTreeObserver()
        .addOnGlobalLayoutListener(
            new OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                phoneTab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              }
            });

    codeButton.setCountdownTextGenerator(new ActionCallback(1));

    // All four inputs re-run updateConfirmState, including whichever identifier input is hidden.
    // Edits to the hidden one never change the result, because only the active mode's identifier
    // is checked.
    emailInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateConfirmState();
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    phoneInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateConfirmState();
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    codeInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateConfirmState();
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    passwordInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateConfirmState();
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });


    // All six clickable views share this listener, and onThrottleClick tells them apart by view
    // id.
    emailTab.setOnClickListener(ForgetPasswordActivity.this);
    phoneTab.setOnClickListener(ForgetPasswordActivity.this);
    codeButton.setOnClickListener(ForgetPasswordActivity.this);
    loginLink.setOnClickListener(ForgetPasswordActivity.this);
    confirmButton.setOnClickListener(ForgetPasswordActivity.this);
    serviceLink.setOnClickListener(ForgetPasswordActivity.this);

    // force is needed because emailMode is already false. Without it, switchMode would return at
    // once: the tabs would keep their layout styling and the button state would never be computed.
    switchMode(false, true);

  }

  /**
   * Does nothing when the requested mode is already active, unless force is set. The active tab
   * gets 22dp black text and the other gets 18dp in the sixth text color. The other mode's input
   * is set GONE but its text is kept, so switching back restores it. The code and password inputs
   * are shared by both modes.
   */
  public final void switchMode(boolean emailMode, boolean force) {
    if (this.emailMode != emailMode || force) {
      this.emailMode = emailMode;

      if (emailMode) {
        emailTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        emailTab.setTextColor(Color.BLACK);
        emailInput.setVisibility(View.VISIBLE);

        phoneTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        phoneTab.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_sixth_text));
        phoneInput.setVisibility(View.GONE);
      } else {
        emailTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        emailTab.setTextColor(ContextCompat.getColor(this, R.color.uikit_color_sixth_text));
        emailInput.setVisibility(View.GONE);

        phoneTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        phoneTab.setTextColor(Color.BLACK);
        phoneInput.setVisibility(View.VISIBLE);
      }

      updateConfirmState();
    }
  }

  /**
   * For example, in phone mode with the email field filled but the phone field empty, the button
   * stays disabled.
   */
  public final void updateConfirmState() {
    if (emailMode) {
      boolean enable =
          !AppHelper.isEmpty(emailInput)
                  && !AppHelper.isEmpty(codeInput)
                  && !AppHelper.isEmpty(passwordInput);
      confirmButton.setEnabled(enable);
    } else {
      boolean enable =
          !AppHelper.isEmpty(phoneInput)
                  && !AppHelper.isEmpty(codeInput)
                  && !AppHelper.isEmpty(passwordInput);
      confirmButton.setEnabled(enable);
    }
  }

  @Override
  public void onClick(View v) {
    ThrottleClickListener.super.onClick(v);
  }

  @Override
  public void onThrottleClick(View v) {
    int id = v.getId();

    if (id == R.id.tv_email) {
      switchMode(true, false);
    } else if (id == R.id.tv_phone) {
      switchMode(false, false);
    } else if (id == R.id.ctv_code) {
      if (emailMode){
        String email = AppHelper.getText(emailInput);
        if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
          CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_email);
          return;
        }

        CommonRepository.getInstance().getClass();
        Single single =
            AppHelper.schedule(CommonRepository.sendEmailCode(email))
                .observeOn(AndroidSchedulers.mainThread());

        SingleSubscribeProxy observable =
                AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
        // The handler's second argument tells the four requests apart: 0 for the email code, 1 for
        // the phone code, 2 for the email reset and 3 for the phone reset.
        observable.subscribe(
            new PasswordChangeHandler(this, 0),
            new ToastErrorConsumer(CentralHub.get(IToast.class), 13));

      }
      else {
        // The phone is read straight from the input with spaces removed, rather than through
        // AppHelper.getText. So "123 4567 8901" becomes "12345678901", which passes the check for
        // a 1 followed by ten digits. A leading + or any other separator fails.
        String phone = phoneInput.getText().toString().replace(" ", "");
        if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
          CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_phone);
          return;
        }

        CommonRepository.getInstance().getClass();

        Single single =
            AppHelper.schedule(CommonRepository.sendPhoneCode(phone))
                .observeOn(AndroidSchedulers.mainThread());

        SingleSubscribeProxy observable =
                AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
        observable.subscribe(
            new PasswordChangeHandler(this, 1),
            new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
      }
    } else if (id == R.id.tv_login) {
      // The login link only closes this screen.
      finish();
    } else if (id == R.id.btn_confirm) {
      if (emailMode) {
        // The identifier is checked again here because confirm can be pressed without the code
        // button ever being used. The code itself is not format-checked; the button state only
        // requires it to be non-empty.
        String email = AppHelper.getText(emailInput);
        if (!RegexUtils.isMatch("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email)) {
          CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_email);
          return;
        }

        String code = AppHelper.getText(codeInput);
        String password = AppHelper.getText(passwordInput);
        // Password rules come from ValidUtil. A failure shows the register screen's password
        // prompt and sends nothing.
        if (!ValidUtil.isValidPassword(password)) {
          CentralHub.get(IToast.class).show(R.string.app_register_password_prompt);
          return;
        }

        VerifyRepository.getInstance().getClass();

        HashMap map = new HashMap<>();
        map.put("email", email);
        map.put("password", password);
        // verify_code is added only when getText returns non-null. The email and password keys are
        // always sent.
        if (code != null) {
          map.put("verify_code", code);
        }

        // Email resets post to findPassword and phone resets to findPasswordByPhone, and each
        // response is parsed into its own bean type.
        HttpBuilder builder = new HttpBuilder("/api/user/passport/findPassword");
        builder.params = map;
        Single single =
            AppHelper.schedule(builder.toResultSingle(FindPasswordBean.class))
                .observeOn(AndroidSchedulers.mainThread());
        SingleSubscribeProxy observable =
                AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
        observable.subscribe(
            new PasswordChangeHandler(this, 2),
            new ToastErrorConsumer(
                CentralHub.get(IToast.class), 13));

      } else {
        // This uses the same space stripping and 11-digit check as the phone code request.
        String phone = phoneInput.getText().toString().replace(" ", "");
        if (!RegexUtils.isMatch("^[1]\\d{10}$", phone)) {
          CentralHub.get(IToast.class).show(R.string.app_forget_password_wrong_phone);
          return;
        }

        String code = AppHelper.getText(codeInput);
        String password = AppHelper.getText(passwordInput);
        if (!ValidUtil.isValidPassword(password)) {
          CentralHub.get(IToast.class).show(R.string.app_register_password_prompt);
          return;
        }

        VerifyRepository.getInstance().getClass();
        HashMap map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        if (code != null) {
          map.put("verify_code", code);
        }

        HttpBuilder builder = new HttpBuilder("/api/user/passport/findPasswordByPhone");
        builder.params = map;
        Single single =
            AppHelper.schedule(builder.toResultSingle(FindPasswordByPhoneBean.class))
                .observeOn(AndroidSchedulers.mainThread());
        SingleSubscribeProxy observable =
                AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
        // The value 3 marks this as the phone reset for the shared PasswordChangeHandler. Errors
        // are toasted like every other request on this screen.
        observable.subscribe(
            new PasswordChangeHandler(this, 3),
            new ToastErrorConsumer(
                CentralHub.get(IToast.class), 13));

      }
    } else if (id == R.id.tv_service) {
      // The service link is delegated to the RouterImpl singleton's openService.
      RouterImpl.getInstance().openService();
    }
  }
}
