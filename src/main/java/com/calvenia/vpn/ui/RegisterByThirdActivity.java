/*
 * Collects an invite code and submits a verification request for one of three registration
 * credentials: a phone code, a Dypns token or a Google token. Callers build the intent extras with
 * the static bundle factories. initParams restores the credential bean through restoreRegisterBean
 * and finishes the activity when none is found. initView reads the config's forced-invite flag,
 * which decides whether skip is shown and whether the register button needs text. Skip and
 * register both end in submitVerification, which picks the request from the bean's runtime class
 * and ties the subscription to ON_DESTROY.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VerifyCodeRequest;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.util.ClipboardUtil;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RegisterByThirdActivity extends BaseActivity implements ThrottleClickListener {

	/**
	 * The keys are prefixed with the class name so they do not clash with other extras, and each
	 * factory below puts exactly one bean under its own key.
	 */
	public static final String PHONE_CODE_EXTRA = RegisterByThirdActivity.class.getName() + ".phonecode";
	public static final String DYPNS_EXTRA = RegisterByThirdActivity.class.getName() + ".dypns";
	public static final String GOOGLE_EXTRA = RegisterByThirdActivity.class.getName() + ".google";

	public EditText inviteCodeEditText;
	public Button registerButton;

	public TextView skipTextView;

	/**
	 * Set only by restoreRegisterBean, and its runtime class chooses the request branch in
	 * submitVerification; when no bean is found the activity finishes instead.
	 */
	public BaseRegisterBean registerBean;

	// 是否强制填写邀请码
	public boolean inviteCodeRequired;
	// 是否已经从剪切板中获取邀请码
	public boolean clipboardChecked = false;

	/**
	 * Wraps the phone code in a PhoneCodeRegisterBean under PHONE_CODE_EXTRA, which is the first
	 * key restoreRegisterBean checks.
	 */
	public static Bundle phoneCodeBundle(String phoneCode) {
		Bundle outState = new Bundle();
		PhoneCodeRegisterBean phoneCodeRegisterBean = new PhoneCodeRegisterBean(phoneCode);
		outState.putParcelable(PHONE_CODE_EXTRA, phoneCodeRegisterBean);
		return outState;
	}

	public static Bundle dypnsBundle(String token) {
		Bundle outState = new Bundle();
		DypnsRegisterBean dypnsRegisterBean = new DypnsRegisterBean(token);
		outState.putParcelable(DYPNS_EXTRA, dypnsRegisterBean);
		return outState;
	}

	public static Bundle googleBundle(String googleToken) {
		Bundle outState = new Bundle();
		GoogleRegisterBean googleRegisterBean = new GoogleRegisterBean(googleToken);
		outState.putParcelable(GOOGLE_EXTRA, googleRegisterBean);
		return outState;
	}

	@Override
	public int getLayoutId() {
		return R.layout.app_activity_register_by_third;
	}

	@Override
	public int getStatusViewId() {
		return R.id.vw_status;
	}

	@Override
	public boolean initParams(Bundle savedInstanceState) {
		if (!super.initParams(savedInstanceState)) {
			return false;
		}

		// A false result is passed up unchanged; restoreRegisterBean has already called finish()
		// in that case.
		return restoreRegisterBean();
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		skipTextView = findViewById(R.id.tv_skip);
		inviteCodeEditText = findViewById(R.id.et_invite_code);
		registerButton = findViewById(R.id.btn_register);

		// The callback is created enabled (true), so it takes every back press from the dispatcher
		// and the system default of closing the screen does not run.
		getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Back presses are ignored on this screen
			}
		});

		// Re-evaluates the register button after each edit, so in forced mode clearing the field
		// disables it again.
		inviteCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateRegisterButton();
			}
		});

		CommonRepository.getInstance();
		ConfigBean configBean = ApiConfigProxy.getInstance().config;
		// A null config counts as not forced, which shows skip and lets register submit even an
		// empty code.
		inviteCodeRequired = (configBean != null && configBean.isIs_invite_force());
		skipTextView.setVisibility(inviteCodeRequired ? View.GONE : View.VISIBLE);
		inviteCodeEditText.setHint(inviteCodeRequired ? R.string.app_register_invite_code_prompt : R.string.app_register_invite_code_prompt_optional);

		skipTextView.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		// Sets the initial button state, because the watcher only fires on later edits.
		updateRegisterButton();
	}

	/**
	 * Checks the extras in the order phone code, Google, Dypns, and the first non-null bean wins.
	 * With no extras at all, or none of the three keys, it calls finish() and returns false. For
	 * example, extras holding both a phone-code bean and a Google bean yield the phone-code bean.
	 */
	public boolean restoreRegisterBean() {
		Intent intent = getIntent();
		Bundle outState = intent.getExtras();
		if (outState == null) {
			finish();
			return false;
		}

		PhoneCodeRegisterBean phoneCodeRegisterBean = outState.getParcelable(PHONE_CODE_EXTRA);
		if (phoneCodeRegisterBean == null) {
			GoogleRegisterBean googleRegisterBean = outState.getParcelable(GOOGLE_EXTRA);

			if (googleRegisterBean == null) {
				DypnsRegisterBean dypnsRegisterBean = outState.getParcelable(DYPNS_EXTRA);
				if (dypnsRegisterBean == null) {
					finish();
					return false;
				} else {
					registerBean = dypnsRegisterBean;
					return true;
				}
			} else {
				registerBean = googleRegisterBean;
				return true;
			}
		} else {
			registerBean = phoneCodeRegisterBean;
			return true;
		}
	}

	/**
	 * Replaces the stored intent before restoring, because restoreRegisterBean reads getIntent().
	 * The boolean result is not used here; a missing bean still triggers finish().
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		restoreRegisterBean();
	}

	/**
	 * Reads the clipboard only on the first focus gain, since recent Android versions limit
	 * clipboard reads to apps whose window has focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 防止重复填入剪切板中的邀请码
		if (hasFocus && !clipboardChecked) {
			// The flag is set before the read, so even a null clip counts as checked and later
			// focus changes never overwrite what the user typed.
			clipboardChecked = true;
			String content = ClipboardUtil.getClipText();
			// 设置邀请码文本到 EditText 中
			if (content != null) {
				// setText fires the text watcher, so the register button state follows the pasted
				// code.
				inviteCodeEditText.setText(content);
			}
		}
	}

	@Override
	public void onThrottleClick(View v) {
		// Skip submits a null invite code, while register submits the trimmed field text, which
		// may be empty when the code is optional.
		int id = v.getId();
		if (id == R.id.tv_skip) {
			submitVerification(null);
		} else if (id == R.id.btn_register) {
			String inviteCode = inviteCodeEditText.getText().toString().trim();
			submitVerification(inviteCode);
		}
	}

	/**
	 * Each branch sends a VerifyCodeRequest holding the bean's credential, the invite code and an
	 * int: 0 for phone code, 1 for Dypns, 3 for Google. The RxUtil success handler gets 0, 1 and 2
	 * respectively. Results are observed on the main thread, the subscription is disposed at
	 * ON_DESTROY, and errors go to the toast service. A bean of any other class sends nothing.
	 */
	public void submitVerification(String inviteCode) {
		if (registerBean instanceof PhoneCodeRegisterBean) {
			PhoneCodeRegisterBean phoneCodeRegisterBean = (PhoneCodeRegisterBean)registerBean;
			VerifyRepository repository = VerifyRepository.getInstance();
			Single single = AppHelper.schedule(repository.requester.request(new VerifyCodeRequest(repository, phoneCodeRegisterBean.phoneCode, inviteCode, 0)))
				.observeOn(AndroidSchedulers.mainThread());
			((SingleSubscribeProxy<?>)AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single))
				.subscribe(new RxUtil(this, 0), CentralHub.getService(IToast.class)::showError);
		} else if (registerBean instanceof DypnsRegisterBean) {
			DypnsRegisterBean dypnsRegisterBean = (DypnsRegisterBean)registerBean;
			VerifyRepository repository = VerifyRepository.getInstance();
			Single single = AppHelper.schedule(repository.requester.request(new VerifyCodeRequest(repository, dypnsRegisterBean.token, inviteCode, 1)))
				.observeOn(AndroidSchedulers.mainThread());
			((SingleSubscribeProxy<?>)AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single))
				.subscribe(new RxUtil(this, 1), CentralHub.getService(IToast.class)::showError);
		} else if (registerBean instanceof GoogleRegisterBean) {
			GoogleRegisterBean googleRegisterBean = (GoogleRegisterBean)registerBean;
			VerifyRepository repository = VerifyRepository.getInstance();
			Single single = AppHelper.schedule(repository.requester.request(new VerifyCodeRequest(repository, googleRegisterBean.googleToken, inviteCode, 3)))
				.observeOn(AndroidSchedulers.mainThread());
			((SingleSubscribeProxy<?>)AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, single))
				.subscribe(new RxUtil(this, 2), CentralHub.getService(IToast.class)::showError);
		}
	}

	/**
	 * Enabled when the code is optional, or when the field is not empty. For example, forced mode
	 * with an empty field leaves the button disabled.
	 */
	public void updateRegisterButton() {
		registerButton.setEnabled(!inviteCodeRequired || !AppHelper.isEmpty(inviteCodeEditText));
	}

	/**
	 * An empty base type that lets registerBean hold any of the three parcelable beans; only the
	 * subclasses carry data.
	 */
	public static abstract class BaseRegisterBean {

	}

	/**
	 * Parcels a single string. writeToParcel and the Parcel constructor must stay symmetric,
	 * writing and reading that one string in the same order.
	 */
	public static class PhoneCodeRegisterBean extends BaseRegisterBean implements Parcelable {

		public static final Creator<PhoneCodeRegisterBean> CREATOR = new Creator<PhoneCodeRegisterBean>() {
			@Override
			public PhoneCodeRegisterBean createFromParcel(Parcel in) {
				return new PhoneCodeRegisterBean(in);
			}

			@Override
			public PhoneCodeRegisterBean[] newArray(int size) {
				return new PhoneCodeRegisterBean[size];
			}
		};

		public final String phoneCode;

		public PhoneCodeRegisterBean(String phoneCode) {
			this.phoneCode = phoneCode;
		}

		public PhoneCodeRegisterBean(Parcel in) {
			phoneCode = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(phoneCode);
		}
	}

	/**
	 * Uses the same one-string parcel layout as PhoneCodeRegisterBean, carrying a token instead.
	 */
	public static class DypnsRegisterBean extends BaseRegisterBean implements Parcelable {

		public static final Creator<DypnsRegisterBean> CREATOR = new Creator<DypnsRegisterBean>() {
			@Override
			public DypnsRegisterBean createFromParcel(Parcel in) {
				return new DypnsRegisterBean(in);
			}

			@Override
			public DypnsRegisterBean[] newArray(int size) {
				return new DypnsRegisterBean[size];
			}
		};

		public final String token;

		public DypnsRegisterBean(String token) {
			this.token = token;
		}

		public DypnsRegisterBean(Parcel in) {
			token = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(token);
		}
	}

	/**
	 * Uses the same one-string parcel layout, carrying the Google token.
	 */
	public static class GoogleRegisterBean extends BaseRegisterBean implements Parcelable {

		public static final Creator<GoogleRegisterBean> CREATOR = new Creator<GoogleRegisterBean>() {
			@Override
			public GoogleRegisterBean createFromParcel(Parcel in) {
				return new GoogleRegisterBean(in);
			}

			@Override
			public GoogleRegisterBean[] newArray(int size) {
				return new GoogleRegisterBean[size];
			}
		};

		public final String googleToken;

		public GoogleRegisterBean(String googleToken) {
			this.googleToken = googleToken;
		}

		public GoogleRegisterBean(Parcel in) {
			googleToken = in.readString();
		}
		@Override public int describeContents() {
			return 0;
		}

		@Override public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(googleToken);
		}
	}

}
