/*
 * Start step: fetches the remote config from the configured address (IConfigProvider) and stores
 * it (CommonRepository.setServerConfig; its apiUrl is the API's address), then the API config
 * (CommonRepository.refreshApiConfig). A failed fetch is retried twice, a second apart; then
 * alertDialog offers a retry or another address, and ReloadConfigDialog (reloadDialog) takes the
 * address, whose confirm retries with it (addressConsumer).
 */
package com.calvenia.vpn.manager.init.tasks;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.util.Consumer;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.HttpConverter;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ReloadConfigDialog;
import com.jsdata.phase.app.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public final class CheckConfigTask implements Task, CommonWhiteDialog.CommonWhiteDialogListener {
    private static final int MAX_RETRIES = 2;

    /** The fetch failed after its retries; the dialogs are up until a new attempt starts. */
    public boolean failed;

    /** Automatic retries made for the current address. */
    public int retryCount;

    /** Offers a retry (confirm) or another address (cancel). */
    public AppCompatDialog alertDialog;

    /** ReloadConfigDialog, where another address is typed. */
    public AppCompatDialog reloadDialog;

    /** Takes the address typed in ReloadConfigDialog and fetches the config from it. */
    public final Consumer<String> addressConsumer = address -> {
        configProvider().setConfigUrl(address);
        fetch(0);
    };

    private Activity activity;
    private Disposable disposable;

    @Override
    public void execute(Activity activity) {
        // Dialogs of an earlier start screen went with it.
        if (this.activity != activity) {
            alertDialog = null;
            reloadDialog = null;
        }
        this.activity = activity;
        if (failed) {
            showAlertDialog();
        } else if (disposable == null || disposable.isDisposed()) {
            fetch(0);
        }
    }

    private static IConfigProvider configProvider() {
        return CentralHub.get(IConfigProvider.class);
    }

    private void fetch(long delaySeconds) {
        HttpBuilder builder = new HttpBuilder(configProvider().getConfigUrl());
        // The config is plain JSON without the API's envelope: the body is mapped whole.
        builder.converter = (response, request) -> HttpConverter.convert(() -> response, request);
        Single<ServerConfigBean> request = builder.request(ServerConfigBean.class);
        if (delaySeconds > 0) {
            request = request.delaySubscription(delaySeconds, TimeUnit.SECONDS);
        }
        // The remote config names the API's address, so the API config is fetched after it.
        disposable = request.doOnSuccess(config -> CommonRepository.getInstance().setServerConfig(config))
                .flatMap(config -> CommonRepository.getInstance().refreshApiConfig())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> onConfigLoaded(), this::onConfigFailed);
    }

    private void onConfigLoaded() {
        failed = false;
        retryCount = 0;
        InitManager.getInstance().onTaskFinished(this);
    }

    private void onConfigFailed(Throwable throwable) {
        if (retryCount < MAX_RETRIES) {
            retryCount++;
            fetch(1);
            return;
        }
        failed = true;
        showAlertDialog();
    }

    private void showAlertDialog() {
        Activity host = activity;
        if (alertDialog != null || reloadDialog != null || host == null || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        CommonWhiteDialog dialog = new CommonWhiteDialog(host);
        dialog.setContent(host.getString(R.string.app_init_config_failed));
        dialog.setCancelText(host.getString(R.string.app_init_config_change_address));
        dialog.setConfirmText(host.getString(R.string.app_common_retry));
        dialog.setCancelable(false);
        dialog.listener = this;
        alertDialog = dialog;
        dialog.show();
    }

    /** Retry with the same address. */
    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        alertDialog = null;
        failed = false;
        retryCount = 0;
        fetch(0);
    }

    /** Type another address. */
    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        alertDialog = null;
        Activity host = activity;
        if (host == null || host.isFinishing() || host.isDestroyed()) {
            return;
        }
        ReloadConfigDialog dialogView = new ReloadConfigDialog(host);
        dialogView.checkTaskHolder = new ReloadConfigCallback(this);
        // Closed with its close icon (confirm clears reloadDialog first): back to the retry offer.
        dialogView.setOnDismissListener(d -> {
            if (reloadDialog == d) {
                reloadDialog = null;
                showAlertDialog();
            }
        });
        reloadDialog = dialogView;
        dialogView.show();
        dialogView.addressEdit.setText(configProvider().getConfigUrl());
    }
}
