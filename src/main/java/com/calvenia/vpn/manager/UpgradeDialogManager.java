/*
 * Offers a newer app release. When the remote config (ServerConfigChangedEvent on the
 * CommonRepository bus) names an Android release above the installed version, an AppUpgradeDialog
 * is queued with DialogManager. Its confirm downloads the package (progress on the button and, with
 * notify, in a notification) and then opens the installer; a failed step turns the button into a
 * retry. Where the app may not install packages, confirm opens the download in the browser.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.jsdata.phase.app.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

public final class UpgradeDialogManager {
    public static UpgradeDialogManager instance;

    /** The upgrade offered in this run; null until one is offered. */
    public Task task;

    public UpgradeDialogManager() {
        DialogManager.getInstance();
        checkUpgrade();
        CommonRepository.getInstance().getEventBus().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        checkUpgrade();
    }

    /** Queues the upgrade dialog once per run when the config offers a higher version code. */
    public void checkUpgrade() {
        ServerConfigBean config = ServerConfigProxy.getInstance().config;
        if (task != null || config == null || config.getData() == null) {
            return;
        }
        AndroidBean bean = config.getData().getAndroid();
        if (bean == null || bean.getVersionCode() <= AppUtils.getAppVersionCode()) {
            return;
        }
        task = new Task(bean);
        DialogManager.getInstance().enqueue(task);
    }

    /**
     * One offered upgrade. state 0: nothing done yet; 2: downloaded to path; 1: the installer was
     * opened for path.
     */
    public static final class Task implements DialogManager.DialogBuilder, AppUpgradeDialog.AppUpgradeDialogListener {
        public final AndroidBean bean;
        public AppUpgradeDialog dialog;
        public int state;
        public String path;

        public Task(AndroidBean bean) {
            this.bean = bean;
        }

        @Override
        public Dialog createDialog(Activity activity) {
            dialog = new AppUpgradeDialog(activity, bean);
            dialog.listener = this;
            return dialog;
        }

        @Override
        public void onCancel() {
            dialog.dismiss();
        }

        @Override
        public void onConfirm(AppUpgradeDialog dialog) {
            // After a download the confirm button opens the installer again.
            if (state == 1) {
                state = 2;
            }
            // Local notifications are shown only once the user agreed to the privacy policy.
            proceed(AppProxy.getInstance().appConfig.isPrivacyAgreed());
        }

        /** Runs the next step: download while nothing is downloaded, else open the installer. */
        public void proceed(boolean notify) {
            if (state == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Utils.getApp().getPackageManager().canRequestPackageInstalls()) {
                    // The app may not install packages: the browser downloads the release instead.
                    Single.just(bean).subscribe(new MultiActionCallback(bean, 4));
                    return;
                }
                if (bean.getDownloadUrls() == null || bean.getDownloadUrls().isEmpty()) {
                    CentralHub.get(IToast.class).showFailure(R.string.app_upgrade_failed_url_empty);
                    return;
                }
                dialog.confirmButton.setEnabled(false);
                dialog.setCancelVisible(false);
                File file = new File(Utils.getApp().getCacheDir(), "upgrade/" + bean.getVersionCode() + ".apk");
                DownloadProgressCallback progress = new DownloadProgressCallback(this, notify);
                new HttpBuilder(bean.getDownloadUrls().get(0))
                        .download(file, new MultiActionCallback(progress, 0))
                        .map(File::getAbsolutePath)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new UpgradeAndServersCallback(this, notify, 2), new UpgradeAndServersCallback(this, notify, 3));
            } else if (state == 2) {
                String apk = path;
                Single.fromCallable(() -> {
                    AppUtils.installApp(apk);
                    return apk;
                }).subscribe(new UpgradeAndServersCallback(this, notify, 0), new UpgradeAndServersCallback(this, notify, 1));
            }
        }
    }
}
