/*
 * Drives the VPN settings screen: battery-optimization exemption, the fake-ip toggle, the
 * access-control mode and package list, about, a simulated clear, log upload and a hidden
 * cancel-account row. initParams creates the ServiceStore before initView reads the access-control
 * mode from it. initView sets each row from AppProxy's enhanced mode and the API config, then
 * subscribes to two event buses so that later config or enhanced-mode events refresh those rows;
 * releaseResources unsubscribes. Dialog choices, the package screen's result and the clear timer
 * all go to SettingActionHandler.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.IosLikeToggleButton;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.service.LoggerImpl;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AccessControlModeDialog;
import com.calvenia.vpn.ui.dialog.CancelAccountDialog;
import com.github.kr328.clash.service.model.AccessControlMode;
import com.github.kr328.clash.service.store.ServiceStore;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements ThrottleClickListener {

	public static final int NO_REQUEST = 0;

	public ConstraintLayout batteryLayout, accessControlModeLayout, accessControlPackageLayout, aboutLayout, clearLayout, uploadLogLayout,
		cancelAccountLayout;
	public TextView accessControlModeValue;

	/**
	 * Mirrors the enhanced mode, on only for "fake-ip". User changes go to ActionCallback(3), not
	 * to onThrottleClick.
	 */
	public IosLikeToggleButton fakeIpToggle;

	/**
	 * Created in initParams so it exists before initView reads the access control mode from it.
	 */
	public ServiceStore serviceStore;

	/**
	 * Registered as a field initializer because the Activity Result API requires registration
	 * before the activity reaches STARTED. The package screen's result goes to
	 * SettingActionHandler.
	 */
	public final ActivityResultLauncher<Intent> accessControlPackageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingActionHandler(this));

	@Override
	public int getNaviViewId() {
		return R.id.vw_navi;
	}

	@Override
	public int getLayoutId() {
		return R.layout.app_activity_setting;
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

		serviceStore = new ServiceStore(this);
		return true;
	}

	/**
	 * Undoes the two event bus registrations made at the end of initView.
	 */
	@Override
	public void releaseResources() {
		CommonRepository.getInstance().getEventBus().unregister(this);
		VPNRepository.getInstance().getEventBus().unregister(this);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		batteryLayout = findViewById(R.id.cl_battery);
		fakeIpToggle = findViewById(R.id.tb_fake_ip);
		accessControlModeLayout = findViewById(R.id.cl_access_control_mode);
		accessControlModeValue = findViewById(R.id.tv_access_control_mode_value);
		accessControlPackageLayout = findViewById(R.id.cl_access_control_package);
		aboutLayout = findViewById(R.id.cl_about);
		clearLayout = findViewById(R.id.cl_clear);
		uploadLogLayout = findViewById(R.id.cl_upload_log);
		cancelAccountLayout = findViewById(R.id.cl_cancel_account);

		// The battery row is always made visible, whatever the layout sets.
		batteryLayout.setVisibility(View.VISIBLE);

		batteryLayout.setOnClickListener(this);
		fakeIpToggle.setToggleChangedListener(new ActionCallback(3));
		accessControlModeLayout.setOnClickListener(this);
		accessControlPackageLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		uploadLogLayout.setOnClickListener(this);
		cancelAccountLayout.setOnClickListener(this);

		VPNRepository vpnRepository = VPNRepository.getInstance();
		String enhancedMode = AppProxy.getInstance().appInfo.getEnhancedMode();
		// Only the exact string "fake-ip" turns the toggle on, and any other value turns it off.
		// enhancedMode must be non-null, since equals is called on it.
		if (enhancedMode.equals("fake-ip")) {
			fakeIpToggle.turnOn(false);
		} else {
			fakeIpToggle.turnOff(false);
		}
		AccessControlMode accessControlMode = serviceStore.getAccessControlMode();
		updateAccessControlModeText(accessControlMode);

		CommonRepository.getInstance();
		ConfigBean configBean = ApiConfigProxy.getInstance().config;
		// The upload row is shown only when a config exists and its upload URL is non-empty.
		if (configBean != null && !TextUtils.isEmpty(configBean.getUpload_url())) {
			uploadLogLayout.setVisibility(View.VISIBLE);
		} else {
			uploadLogLayout.setVisibility(View.GONE);
		}

		// The cancel-account row is hidden unconditionally, so its click branch is not reached
		// from this screen.
		cancelAccountLayout.setVisibility(View.GONE);

		// Registration comes last, after every view is bound, so the event handlers never find
		// uploadLogLayout or fakeIpToggle unset.
		CommonRepository.getInstance().getEventBus().register(this);
		vpnRepository.getEventBus().register(this);
	}

	/**
	 * Sends the app log file to the config's upload address under the loading indicator; success
	 * shows BalanceConsumer 0's dialog, a failure a toast.
	 */
	public void uploadLog() {
		// This relies on a non-null config, which holds while the upload row is visible, because
		// the row is hidden whenever the config is null.
		String url = ApiConfigProxy.getInstance().config.getUpload_url();
		Single<Object> upload = Single.<Object>fromCallable(() -> {
			File file = LoggerImpl.getInstance().logFile;
			// A missing log file sends an empty body instead of failing.
			byte[] log = file != null && file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
			Request request = new Request.Builder().url(url)
				.post(RequestBody.create(MediaType.get("text/plain; charset=utf-8"), log)).build();
			// try-with-resources closes the response. Any status outside 200–299 throws an
			// ApiException carrying the status code, which ends in the error toast.
			try (Response response = new OkHttpClient().newCall(request).execute()) {
				if (!response.isSuccessful()) {
					throw new ApiException(getString(R.string.app_upload_log_failed), response.code(), null);
				}
			}
			// Returns a placeholder value because an RxJava 2 Single cannot emit null.
			return Optional.EMPTY;
		}).subscribeOn(Schedulers.io());
		Single<Object> loading = new LoadingSingleTransformer<>().apply(upload).observeOn(AndroidSchedulers.mainThread());
		AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, loading)
			.subscribe(new BalanceConsumer(new UploadLogCallback(this), 0), CentralHub.getService(IToast.class)::showError);
	}

	/**
	 * Maps the mode by ordinal: 1 and 2 select the allow-selected and deny-selected texts, and
	 * every other ordinal shows allow-all. For example, ordinal 2 shows the deny-selected string.
	 */
	public void updateAccessControlModeText(AccessControlMode accessControlMode) {
		String text;
		switch (accessControlMode.ordinal()) {
			case 1:
				text = getString(R.string.app_setting_access_control_mode_allow_selected_apps);
				break;
			case 2:
				text = getString(R.string.app_setting_access_control_mode_deny_selected_apps);
				break;
			default:
				text = getString(R.string.app_setting_access_control_mode_allow_all_apps);
				break;
		}
		accessControlModeValue.setText(text);
	}

	/**
	 * Repeats the upload row check from initView so the row follows config updates. A null config
	 * or an empty upload URL hides it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onApiConfigChanged(ApiConfigChangedEvent event) {
		ConfigBean configBean = event.config;
		if (configBean != null && !TextUtils.isEmpty(configBean.getUpload_url())) {
			uploadLogLayout.setVisibility(View.VISIBLE);
		} else {
			uploadLogLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the same "fake-ip" rule as initView. ThreadMode.MAIN delivers the event on the main
	 * thread, so touching the toggle here is allowed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEnhancedModeChanged(EnhancedModeChangedEvent event) {
		String enhancedMode = event.enhancedMode;
		if (enhancedMode.equals("fake-ip")) {
			fakeIpToggle.turnOn(false);
		} else {
			fakeIpToggle.turnOff(false);
		}
	}

	@Override
	public void onThrottleClick(View v) {
		int id = v.getId();
		// A null PowerManager or an existing exemption only shows a message. Otherwise the
		// exemption request is started only if some activity resolves the intent; if none does,
		// nothing happens.
		if (id == R.id.cl_battery) {
			PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);

			if (pm == null || pm.isIgnoringBatteryOptimizations(getPackageName())) {
				CentralHub.getService(IToast.class).showMessage(R.string.app_setting_battery_ignored);
				return;
			}

			Intent battery = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
			battery.setData(Uri.parse("package:" + getPackageName()));
			if (battery.resolveActivity(getPackageManager()) != null) {
				startActivity(battery);
			}
		} else if (id == R.id.cl_access_control_mode) {
			// The dialog opens with the stored mode, and the chosen mode is handled by
			// SettingActionHandler.
			AccessControlModeDialog modeDialog = new AccessControlModeDialog(this, serviceStore.getAccessControlMode());
			modeDialog.listener = new SettingActionHandler(this);
			modeDialog.show();
		} else if (id == R.id.cl_access_control_package) {
			RouterImpl router = RouterImpl.getInstance();
			Intent intent = new Intent(Utils.getApp(), AccessControlPackageActivity.class);
			// Launches from the top activity through accessControlPackageLauncher, so the result
			// comes back to this activity's handler.
			router.launch(ActivityUtils.getTopActivity(), intent, accessControlPackageLauncher);
		} else if (id == R.id.cl_about) {
			RouterImpl router = RouterImpl.getInstance();
			Intent intent = new Intent(Utils.getApp(), AboutActivity.class);
			router.launch(ActivityUtils.getTopActivity(), intent, null);
		} else if (id == R.id.cl_clear) {
			// This branch only waits 1500 ms under the loading indicator, then passes the timer's
			// value to SettingActionHandler.
			Single timer = Single.timer(1500L, TimeUnit.MILLISECONDS);
			Single loadingSingle = new LoadingSingleTransformer<>().apply(timer)
				.observeOn(AndroidSchedulers.mainThread());
			((SingleSubscribeProxy<?>)AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, loadingSingle))
				.subscribe(new SettingActionHandler(this), CentralHub.getService(IToast.class)::showError);
		} else if (id == R.id.cl_upload_log) {
			CommonWhiteDialog uploadConfirmDialog = new CommonWhiteDialog(this);
			uploadConfirmDialog.setContent(getString(R.string.app_upload_log_confirm_dialog_content));
			uploadConfirmDialog.setDialogTitle(getString(R.string.app_setting_upload_log));
			// Not cancelable, so the dialog closes only through its buttons; confirm starts the
			// upload and cancel does nothing.
			uploadConfirmDialog.setCancelable(false);
			uploadConfirmDialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
				@Override
				public void onCancel(CommonWhiteDialog dialog) {
				}

				@Override
				public void onConfirm(CommonWhiteDialog dialog) {
					uploadLog();
				}
			};
			uploadConfirmDialog.show();
		} else if (id == R.id.cl_cancel_account) {
			CancelAccountDialog cancelAccountDialog = new CancelAccountDialog(this);
			// Both callbacks are empty, so neither button triggers any action from here.
			cancelAccountDialog.listener = new CancelAccountDialog.Listener() {
				@Override
				public void onCancelClick(CancelAccountDialog dialog) {
				}

				@Override
				public void onConfirmClick(CancelAccountDialog dialog) {
				}
			};
			cancelAccountDialog.show();
		}
	}
}
