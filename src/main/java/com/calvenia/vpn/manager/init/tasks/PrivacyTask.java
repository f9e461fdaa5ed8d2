/*
 * Start step: asks once for consent to the user agreement and privacy policy. Agreeing stores the
 * consent (AppProxy.appConfig) and posts PrivacyAgreedEvent on the CommonRepository bus, which
 * starts the services that wait for it; declining closes the start screen.
 */
package com.calvenia.vpn.manager.init.tasks;

import android.app.Activity;

import com.calvenia.datacenter.event.PrivacyAgreedEvent;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.jsdata.phase.app.R;

public final class PrivacyTask implements Task, CommonWhiteDialog.CommonWhiteDialogListener {
    private Activity activity;

    @Override
    public void execute(Activity activity) {
        if (AppProxy.getInstance().appConfig.isPrivacyAgreed()) {
            InitManager.getInstance().onTaskFinished(this);
            return;
        }
        this.activity = activity;
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        dialog.setDialogTitle(activity.getString(R.string.app_privacy_dialog_title));
        dialog.setContent(activity.getString(R.string.app_privacy_dialog_content,
                activity.getString(R.string.app_common_user_agreement), activity.getString(R.string.app_common_privacy_policy)));
        dialog.setCancelText(activity.getString(R.string.app_privacy_dialog_disagree));
        dialog.setConfirmText(activity.getString(R.string.app_privacy_dialog_agree));
        dialog.setCancelable(false);
        dialog.listener = this;
        dialog.show();
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        AppProxy.getInstance().appConfig.setPrivacyAgreed(true);
        AppProxy.getInstance().save();
        CommonRepository.getInstance().getEventBus().post(new PrivacyAgreedEvent());
        InitManager.getInstance().onTaskFinished(this);
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
        activity.finish();
    }
}
