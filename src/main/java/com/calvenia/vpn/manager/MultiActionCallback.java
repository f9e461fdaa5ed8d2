/*
 * Bundles several unrelated callbacks into one class: the constructor's type code picks the
 * behaviour, and target holds the object that behaviour acts on. As an RxJava consumer, code 0
 * queues a promotion dialog for a BuyVipActivityManager, code 2 passes an integer on to an
 * androidx consumer, and any other code opens an upgrade download link. As a dialog builder, code
 * 1 builds the account-switch notice and any other code builds a notice dialog. As a Single source
 * it collects pending login requests on a LoginManager, and as a download listener it turns byte
 * counts into a fraction.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.centralhub.services.config.beans.AndroidBean;
import com.calvenia.datacenter.http.DownloadResponseBody;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;

public final class MultiActionCallback implements Consumer, DialogManager.DialogBuilder, SingleOnSubscribe, DownloadResponseBody.Listener {
    /**
     * Selects the branch in accept and createDialog; subscribe and onProgress ignore it.
     */
    public final int type;

    /**
     * Every branch casts this without checking, so its runtime class must match the branch that
     * type selects, or a ClassCastException is thrown.
     */
    public final Object target;

    public MultiActionCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Reports progress as a fraction; for example 250 of 1000 bytes passes 0.25. Multiplying by 1f
     * forces float division, so the result is not cut down to a whole number of 0.
     */
    @Override
    public void onProgress(long progress, long total) {
        // An unknown length (total -1) gives no fraction. Reports arrive on the download thread,
        // so they move to the main thread, where the dialog is updated.
        if (total <= 0) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> ((DownloadProgressCallback) target).accept(((progress * 1f) / total)));
    }

    @Override
    public void accept(Object o) throws Exception {
        switch (type) {
            case 0: {
                final BuyVipActivityManager manager = (BuyVipActivityManager) target;
                BuyVipActivityBean response = (BuyVipActivityBean) o;
                // A disabled config, a null list or an empty list queues nothing and leaves
                // manager.dialogTask unchanged.
                if (response.enabled && response.activities != null && !response.activities.isEmpty()) {
                    LinkedList configs = response.activities;
                    // Enqueuing only hands the dialog to DialogManager; the returned task gets a
                    // BuyVipDialogTaskListener listener and is stored on the manager.
                    final DialogManager.DialogTask task = DialogManager.getInstance().enqueue(new MineClickConsumer(manager, configs));
                    BuyVipDialogTaskListener listener = new BuyVipDialogTaskListener(manager);
                    ((DialogManager.DialogTaskImpl) task).listeners.add(listener);
                    manager.dialogTask = task;
                }
                break;
            }
            case 2: {
                androidx.core.util.Consumer consumer = (androidx.core.util.Consumer) target;
                Integer code = (Integer) o;
                // A null target is allowed here, and the code is then dropped.
                if (consumer != null) {
                    consumer.accept(code);
                }
                break;
            }
            default: {
                AndroidBean bean = (AndroidBean) target;
                // Only the first download URL is opened; an empty list shows a failure toast
                // instead.
                if (bean.getDownloadUrls().isEmpty()) {
                    CentralHub.getService(IToast.class).showFailure(R.string.app_upgrade_failed_url_empty);
                } else {
                    RouterImpl.getInstance().openUrl(bean.getDownloadUrls().get(0));
                }
                break;
            }
        }
    }

    @Override
    public Dialog createDialog(Activity activity) {
        // Returns the dialog without showing it, so whoever asked for it decides when it appears.
        switch (type) {
            case 1: {
                CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                dialog.setDialogTitle(activity.getString(R.string.app_switch_account_prevent_dialog_title));
                dialog.setContent(activity.getString(R.string.app_switch_account_prevent_dialog_content));
                dialog.setConfirmText(activity.getString(R.string.app_switch_account_prevent_dialog_confirm));
                // Only a confirm button remains, and its click goes to
                // OfficialAccountNoticeListener.
                dialog.hideCancelButton();
                dialog.listener = new OfficialAccountNoticeListener();
                return dialog;
            }
            default: {
                NoticesBean.NoticeBean notice = (NoticesBean.NoticeBean) target;
                NoticeDialog dialog = new NoticeDialog(activity, notice);
                // The notice dialog's manager is a PayFinishDialogCallback of type 3, which
                // implements NoticeDialog.Listener.
                dialog.manager = new PayFinishDialogCallback(3);
                return dialog;
            }
        }
    }

    @Override
    public void subscribe(SingleEmitter emitter) throws Exception {
        // Every subscriber's emitter is queued on the manager, so one login screen can answer all
        // waiting callers.
        LoginManager manager = (LoginManager) target;
        manager.pendingEmitters.add(emitter);
        // A request that arrives while login is already showing only joins the queue and does not
        // launch a second screen.
        if (manager.loggingIn) {
            return;
        }
        // Set before the activity starts and not cleared here, so later subscribers only queue
        // until LoginActivity resets it.
        manager.loggingIn = true;
        RouterImpl router = RouterImpl.getInstance();
        // The intent is built on the application context, then started from the current top
        // activity.
        Intent intent = new Intent(Utils.getApp(), LoginActivity.class);
        // FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_CLEAR_TOP
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        router.startActivity(ActivityUtils.getTopActivity(), intent, null);
    }
}
