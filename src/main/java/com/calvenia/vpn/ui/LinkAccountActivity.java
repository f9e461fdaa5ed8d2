/*
 * Lets the user bind an account name and password through a form with two text fields and one
 * button. Each field's TextWatcher calls updateButtonState after every edit, so the button is
 * enabled only while neither field is empty. A button click checks the account against
 * ValidUtil.ACCOUNT_PATTERN and the password with ValidUtil.isValidPassword, showing a toast and
 * stopping at the first failure. Valid input is POSTed to the bind-account endpoint and passed
 * through BindAccountFunction and a loading transformer. The outcome goes to BalanceConsumer or
 * ToastErrorConsumer until the activity is destroyed.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.BindAccountBean;
import com.calvenia.datacenter.repository.BindAccountFunction;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.util.ValidUtil;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Pattern;

public class LinkAccountActivity extends BaseActivity implements ThrottleClickListener {
  public EditText usernameInput, passwordInput;
  public Button linkButton;

  @Override
  public final int getLayoutId() {
    return R.layout.app_activity_link_account;
  }

  @Override
  public final int getNaviViewId() {
    return R.id.vw_navi;
  }

  @Override
  public final int getStatusViewId() {
    return R.id.vw_status;
  }

  @Override
  public final void initView(@Nullable Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    usernameInput = findViewById(R.id.et_username);
    passwordInput = findViewById(R.id.et_password);
    linkButton = findViewById(R.id.btn_link);

    // Only afterTextChanged acts; the other two callbacks are required by TextWatcher and are left
    // empty.
    usernameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        updateButtonState(LinkAccountActivity.this);
      }
    });
    passwordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        updateButtonState(LinkAccountActivity.this);
      }
    });
    // Registers this activity as the click listener; clicks are handled in onThrottleClick.
    linkButton.setOnClickListener(this);
  }

  /**
   * Static, so the activity is passed in explicitly. The button is enabled only when
   * AppHelper.isEmpty is false for both fields; for example, a filled username with an empty
   * password leaves it disabled.
   */
  public static void updateButtonState(LinkAccountActivity activity) {
    activity.linkButton.setEnabled(!AppHelper.isEmpty(activity.usernameInput)
            && !AppHelper.isEmpty(activity.passwordInput));
  }

  @Override
  public void onThrottleClick(View v) {
    if (v.getId() == R.id.btn_link) {
      // Only plain spaces are removed, anywhere in the text, so "ab c " becomes "abc". Tabs and
      // other whitespace stay and are judged by the pattern.
      String username = usernameInput.getText().toString().replace(" ", "");
      Pattern accountPattern = ValidUtil.ACCOUNT_PATTERN;
      // The whole text must match the pattern. A null pattern counts as invalid and shows the same
      // toast as a mismatch.
      if (username != null && accountPattern != null ? !accountPattern.matcher(username).matches() : true) {
        CentralHub.getService(IToast.class).show(R.string.app_register_wrong_account);
        return;
      }
      // The password is read separately through AppHelper.getText and is not stripped of spaces
      // here.
      String password = AppHelper.getText(passwordInput);
      if (!ValidUtil.isValidPassword(password)) {
        CentralHub.getService(IToast.class).show(R.string.app_register_password_prompt);
        return;
      }

      SelfRepository repository = SelfRepository.getInstance();
      HashMap<String, Object> params = new HashMap<>();
      params.put("account", username);
      params.put("password", password);
      HttpBuilder request = new HttpBuilder("/api/user/bindAccount");
      request.params = params;
      Single single = request.post(BindAccountBean.class)
          .observeOn(AndroidSchedulers.mainThread());
      // The bind response is flat-mapped through BindAccountFunction, which receives the cleaned
      // username and the repository. The Single that reaches the subscribers is whatever that
      // function returns.
      SingleFlatMap bound = new SingleFlatMap<>(single, new BindAccountFunction(username, 0, repository));
      // LoadingSingleTransformer wraps the bound Single, and the result is switched back to the
      // main thread before the consumers touch the UI.
      Single loading = new LoadingSingleTransformer<>().apply(bound)
          .observeOn(AndroidSchedulers.mainThread());
      // Tied to ON_DESTROY, so the subscription is disposed when the activity is destroyed.
      SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY,
          loading);
      IToast toast = CentralHub.getService(IToast.class);
      Objects.requireNonNull(toast);
      // Success goes to BalanceConsumer with this activity. Failures are shown as toasts through
      // the IToast service checked just above, which must be registered or requireNonNull throws
      // before subscribing.
      proxy.subscribe(new BalanceConsumer(this, 3),
              new ToastErrorConsumer(toast, 13));
    }
  }
}
