/*
 * Lets the user change their password by entering the old one and a new one. Text watchers on both
 * fields keep the confirm button enabled only while neither field is empty. On a throttled click,
 * the new password is checked locally and, if it passes, both passwords are posted to
 * /api/user/updatePassword. The request runs through AppHelper.schedule, returns on the main
 * thread and is bound to the activity's lifecycle until ON_DESTROY. Success goes to a
 * BalanceConsumer, and errors are shown as toasts.
 */
package com.calvenia.vpn.ui;

import io.reactivex.Single;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.UpdatePasswordBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.util.ValidUtil;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import callbacks.ToastErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity implements ThrottleClickListener {

  public static final int DEFAULT_STATE = 0;

  public EditText oldPasswordInput;
  public EditText newPasswordInput;
  public Button confirmButton;

  /**
   * This is static so both watchers can share it. It reads the views assigned in initView, so it
   * must not run before they are set.
   */
  public static void updateConfirmState(ChangePasswordActivity activity) {
    boolean enabled =
        !AppHelper.isEmpty(activity.oldPasswordInput)
            && !AppHelper.isEmpty(activity.newPasswordInput);
    activity.confirmButton.setEnabled(enabled);
  }

  @Override
  public final int getLayoutId() {
    return R.layout.app_activity_change_password;
  }

  @Override
  public final int getStatusViewId() {
    return R.id.vw_status;
  }

  @Override
  public final void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);

    oldPasswordInput = (EditText) findViewById(R.id.et_password_old);
    newPasswordInput = (EditText) findViewById(R.id.et_password_new);
    confirmButton = (Button) findViewById(R.id.btn_confirm);

    // The button state is recomputed on every edit of either field, so clearing one field disables
    // the button at once.
    oldPasswordInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateConfirmState(ChangePasswordActivity.this);
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    newPasswordInput.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateConfirmState(ChangePasswordActivity.this);
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    // The activity is its own click listener. The confirm work happens in onThrottleClick, not in
    // onClick.
    confirmButton.setOnClickListener(this);
  }

  /**
   * The click is passed on to the ThrottleClickListener default method instead of being handled
   * here.
   */
  @Override
  public void onClick(View v) {
    ThrottleClickListener.super.onClick(v);
  }

  @Override
  public void onThrottleClick(View v) {
    int id = v.getId();

    if (id == R.id.btn_confirm) {
      String oldPassword = AppHelper.getText(oldPasswordInput);
      String newPassword = AppHelper.getText(newPasswordInput);

      // Only the new password is checked against ValidUtil's rules. The old one is sent as typed;
      // its only check is the non-empty requirement behind the button state.
      if (!ValidUtil.isValidPassword(newPassword)) {
        CentralHub.get(IToast.class).show(R.string.app_change_password_password_new_prompt);
        return;
      }

      SelfRepository.getInstance().getClass();
      HashMap map = new HashMap<>();
      // Both passwords go in one raw map that becomes the request parameters.
      map.put("new_password", newPassword);
      map.put("old_password", oldPassword);

      HttpBuilder builder = new HttpBuilder("/api/user/updatePassword");
      builder.params = map;
      Single single =
          AppHelper.schedule(builder.toResultSingle(UpdatePasswordBean.class))
              .observeOn(AndroidSchedulers.mainThread());

      // Binding to ON_DESTROY drops the response if the screen closes first, so neither consumer
      // touches a destroyed activity.
      SingleSubscribeProxy observable =
          AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single);
      // BalanceConsumer receives this activity and the value 2. Failures go to ToastErrorConsumer
      // through the shared IToast service.
      observable.subscribe(
          new BalanceConsumer(this, 2),
          new ToastErrorConsumer(
              CentralHub.get(IToast.class), 13));
    }
  }
}
