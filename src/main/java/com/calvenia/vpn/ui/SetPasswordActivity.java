/*
 * Lets the user set a password and send it to the set-password endpoint. The text watcher enables
 * the confirm button only while the field is non-empty. A click validates the text with ValidUtil,
 * then posts it. The response passes through RepositoryFunction with 20, then the loading
 * transformer, and finally reaches BalanceConsumer with 5 on the main thread. The subscription is
 * disposed at ON_DESTROY, and errors appear as toasts.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.common.services.RepositoryFunction;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.SetPasswordBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.util.ValidUtil;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public class SetPasswordActivity extends BaseActivity implements ThrottleClickListener {

	public static final int REQUEST_CODE_NONE = 0;

	public Button confirmButton;
	public EditText passwordEditText;

	@Override
	public int getLayoutId() {
		return R.layout.app_activity_set_password;
	}

	@Override
	public int getStatusViewId() {
		return R.id.vw_status;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		passwordEditText = findViewById(R.id.et_password);
		confirmButton = findViewById(R.id.btn_confirm);

		// Only edits change the button state; initView does not set it, so before the first edit
		// it keeps the state from the layout.
		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				confirmButton.setEnabled(!AppHelper.isEmpty(passwordEditText));
			}
		});

		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onThrottleClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_confirm) {
			String password = AppHelper.getText(passwordEditText);

			// An invalid password shows a warning and sends no request.
			if (!ValidUtil.isValidPassword(password)) {
				CentralHub.getService(IToast.class).showWarning(R.string.app_register_password_prompt);
				return;
			}

			SelfRepository repository = SelfRepository.getInstance();
			// The request body carries only the "password" entry.
			HashMap params = new HashMap<>();
			params.put("password", password);
			HttpBuilder builder = new HttpBuilder("/api/user/setPassword");
			builder.params = params;
			Single single = builder.request(SetPasswordBean.class)
				.observeOn(AndroidSchedulers.mainThread())
				.flatMap(new RepositoryFunction(repository, 20));
			// The loading indicator wraps the whole request chain, and the second observeOn keeps
			// the subscriber on the main thread.
			Single loadingSingle = new LoadingSingleTransformer<>().apply(single)
				.observeOn(AndroidSchedulers.mainThread());
			((SingleSubscribeProxy<?>)AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, loadingSingle))
				.subscribe(new BalanceConsumer(this, 5), CentralHub.getService(IToast.class)::showError);
		}
	}

}
