/*
 * Handles two settings actions of SettingActivity. onActivityResult takes the package list
 * returned by AccessControlPackageActivity and stores it in the Clash service store when it
 * differs from the saved set. If Clash is running it also reloads Clash, binds the work to the
 * activity until ON_DESTROY and shows errors as toasts. accept ignores its argument, removes the
 * cached API config entry from MMKV and shows a dialog that cannot be cancelled.
 */
package com.calvenia.vpn.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.manager.clash.ClashSettingManager;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.calvenia.vpn.manager.clash.ClashStepFunction;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.AccessControlModeDialog;
import com.github.kr328.clash.service.store.ServiceStore;
import com.jsdata.phase.app.R;
import com.tencent.mmkv.MMKV;
import com.uber.autodispose.SingleSubscribeProxy;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFlatMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public final class SettingActionHandler implements Consumer,
        ActivityResultCallback, AccessControlModeDialog.Listener {
    public final SettingActivity activity;

    public SettingActionHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        // A cancelled result, a missing intent or a missing extra all end here with nothing
        // changed.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                ArrayList<String> packages =
                        data.getStringArrayListExtra(
                                AccessControlPackageActivity.PACKAGES_EXTRA_KEY);
                if (packages != null) {
                    // Creates the shared ClashSettingManager if no instance exists yet, so the
                    // store below is always reachable.
                    if (ClashSettingManager.instance == null) {
                        ClashSettingManager.instance = new ClashSettingManager();
                    }
                    ClashSettingManager settingManager = ClashSettingManager.instance;
                    // The set drops duplicates and order, so ["a","b","a"] compares equal to a
                    // stored {b, a} and causes no write.
                    HashSet<String> packageSet = new HashSet<>(packages);
                    ServiceStore serviceStore = settingManager.serviceStore;
                    Single single;
                    if (serviceStore.getAccessControlPackages().equals(packageSet)) {
                        // An unchanged list completes at once with TRUE, so the same subscribe
                        // path below runs without side effects.
                        single = Single.just(Boolean.TRUE);
                    } else {
                        // Persist the new access control package list
                        // The store writes to its preferences; the new set is already visible in
                        // memory. A reload started right after therefore reads it.
                        serviceStore.setAccessControlPackages(packageSet);
                        // When Clash is not running the new list is only stored and nothing is
                        // reloaded.
                        if (!ClashStateManager.getInstance().running) {
                            single = Single.just(Boolean.TRUE);
                        } else {
                            Single reloadSingle = ClashStateManager.getInstance().reload()
                                    .observeOn(AndroidSchedulers.mainThread());
                            // Once the reload emits on the main thread, ClashStepFunction(3) maps
                            // its result to the next Single, which the flatMap then subscribes to.
                            single = new SingleFlatMap<>(reloadSingle, new ClashStepFunction(3));
                        }
                    }
                    Single observed = AppHelper.schedule(single)
                            .observeOn(AndroidSchedulers.mainThread());
                    // Binding to ON_DESTROY disposes the chain if the activity is destroyed first,
                    // so no callback reaches a destroyed activity.
                    SingleSubscribeProxy proxy =
                            AppHelper.bindLifecycle(
                                    activity.getLifecycle(),
                                    Lifecycle.Event.ON_DESTROY,
                                    observed);
                    IToast toast = CentralHub.get(IToast.class);
                    Objects.requireNonNull(toast);
                    // Success values are ignored, and failures go to ToastErrorConsumer with
                    // argument 13.
                    proxy.subscribe(Functions.emptyConsumer(),
                            new ToastErrorConsumer(toast, 13));
                }
            }
        }
    }

    @Override
    public void accept(Object o) {
        SettingActivity activity = this.activity;
        CommonRepository.getInstance();
        ApiConfigProxy.getInstance();
        // Drop the cached API config
        MMKV.mmkvWithID("data_center").removeValueForKey("data_center_api_config_8");

        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setContent(
                activity.getString(R.string.app_clear_cache_success_dialog_content));
        dialog.setConfirmText(activity.getString(
                R.string.app_service_exception_dialog_confirm));
        // Cancelling is turned off, so a back press or an outside touch does not dismiss the
        // dialog.
        dialog.setCancelable(false);
        dialog.listener = new ClearCacheDialogListener();
        dialog.show();
    }
}
