/*
 * Routes the results of several account and settings requests to the screen that asked for them.
 * The constructor pairs a target object with a type code, and accept casts the target and any bean
 * payload by that code, so a mismatched pair fails with a ClassCastException. For Optional
 * payloads only the arrival matters and the value is never read; bean payloads are written into
 * the target's views.
 */
package com.calvenia.vpn.ui;

import android.app.Activity;
import android.view.View;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.account.beans.BalanceBean;
import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.jsdata.phase.app.R;

import io.reactivex.functions.Consumer;

public final class BalanceConsumer implements Consumer {
    /**
     * Codes 0 to 5 pick a specific screen; any other value, including negatives, falls through to
     * the wallet branch.
     */
    public final int type;
    public final Object target;

    public BalanceConsumer(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        Object target = this.target;
        switch (this.type) {
            case 0:
            UploadLogCallback callback = (UploadLogCallback) target;
            SettingActivity settingActivity = callback.activity;
            CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(settingActivity);
            commonWhiteDialog.setContent(settingActivity.getString(R.string.app_upload_log_success_dialog_content));
            commonWhiteDialog.setConfirmText(settingActivity.getString(R.string.app_common_service));
            commonWhiteDialog.setCancelText(settingActivity.getString(R.string.app_common_confirm));
            // The upload-success dialog is not cancelable, and its confirm button carries the
            // service label while the cancel button carries the confirm label.
            commonWhiteDialog.setCancelable(false);
            commonWhiteDialog.listener = new UploadLogNoticeListener();
            commonWhiteDialog.show();
            return;
            case 1:
            AccountActivity accountActivity = (AccountActivity) target;
            BalanceBean balanceBean = (BalanceBean) obj;
            accountActivity.walletValueView.setVisibility(View.VISIBLE);
            // Two decimals with a ¥ prefix, so 12.5 shows as ¥12.50 and 3.456 as ¥3.46.
            accountActivity.walletValueView.setText(I18nUtil.format("¥%.2f", balanceBean.getBalance()));
            return;
            case 2:
            ChangePasswordActivity changePasswordActivity = (ChangePasswordActivity) target;
            changePasswordActivity.getClass();
            CentralHub.getService(IToast.class).show(R.string.app_change_password_success);
            changePasswordActivity.finish();
            return;
            case 3:
            LinkAccountActivity linkAccountActivity = (LinkAccountActivity) target;
            // Result -1 is Activity.RESULT_OK, which tells the caller the link succeeded before
            // this screen closes.
            linkAccountActivity.setResult(Activity.RESULT_OK);
            linkAccountActivity.finish();
            return;
            case 4:
            MessageActivity messageActivity = (MessageActivity) target;
            ListBean listBean = (ListBean) obj;
            messageActivity.adapter.setList(listBean.getMessages());
            // Messages reach the adapter on every delivery, but the empty view is set only on the first
            // delivery that finds loading false; while the flag stays true, later deliveries skip
            // it.
            if (!messageActivity.loading) {
                messageActivity.loading = true;
                messageActivity.adapter.setEmptyView(R.layout.app_layout_empty);
                return;
            }
            return;
            case 5:
            SetPasswordActivity setPasswordActivity = (SetPasswordActivity) target;
            setPasswordActivity.getClass();
            CentralHub.getService(IToast.class).show(R.string.app_set_password_success);
            setPasswordActivity.finish();
            return;
            default:
            WalletActivity walletActivity = (WalletActivity) target;
            BalanceBean balanceBean2 = (BalanceBean) obj;
            walletActivity.balancePrefixText.setVisibility(View.VISIBLE);
            walletActivity.balanceText.setVisibility(View.VISIBLE);
            // Plain two decimals without the ¥ used on the account screen, so 7 becomes 7.00; the
            // prefix view is shown together with the value.
            walletActivity.balanceText.setText(I18nUtil.format("%.2f", balanceBean2.getBalance()));
            return;
        }
    }
}
