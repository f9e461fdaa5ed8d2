/*
 * Serves the payment flow as a type-coded callback. As a consumer, type 2 reports errors by toast,
 * and every other type opens the received string as a URL. As a DialogBuilder it always builds the
 * non-cancellable confirm dialog shown after payment, whatever the type. The PayManager
 * constructor always yields type 0, the URL-opening behaviour.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;

import androidx.core.content.ContextCompat;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.Optional;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.common.NoticeDialog;
import com.jsdata.phase.app.R;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;


public final class PayFinishDialogCallback implements DialogManager.DialogBuilder, Function, Consumer, NoticeDialog.Listener {
    /**
     * Read only by accept; createDialog and apply behave the same for every value.
     */
    public final int type;

    public PayFinishDialogCallback(int type) {
        this.type = type;
    }

    /**
     * The manager argument is not stored, so this gives the same object as type 0.
     */
    public PayFinishDialogCallback(PayManager manager) {
        this.type = 0;
    }

    @Override
    public void accept(Object o) throws Exception {
        switch (type) {
            default: {
                String url = (String) o;
                RouterImpl.getInstance().openUrl(url);
                break;
            }
            case 2: {
                Throwable e = (Throwable) o;
                if (e instanceof ApiException) {
                    ApiException ex = (ApiException) e;
                    // An ApiException with code -1 is dropped silently; every other error,
                    // ApiException or not, is shown through showThrowable.
                    if (ex.code == -1) {
                        return;
                    }
                }
                IToast toast = CentralHub.getService(IToast.class);
                toast.showThrowable(e);
                break;
            }
        }
    }

    /**
     * Ignores its input and always returns Optional.EMPTY.
     */
    @Override
    public Object apply(Object o) throws Exception {
        // Act as [Function]
        return Optional.EMPTY;
    }

    @Override
    public Dialog createDialog(Activity activity) {
        // Act as [DialogBuilder] for [PayManager]
        CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
        // Three segments are appended: a 14dp lead line, then two 12dp tips. Each colour and size
        // is set right after its append, so keep that order when editing.
        SpanUtils utils = new SpanUtils();
        utils.append(activity.getString(R.string.app_pay_finish_dialog_content1) + "\n\n");
        utils.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_third_text);
        utils.fontSize = SizeUtils.dp2px(14.0F);
        // The tips are formatted with the same confirm and cancel strings used for the buttons
        // below, so the text and the buttons stay in step.
        utils.append(I18nUtil.format(activity.getString(R.string.app_pay_finish_dialog_tip1), activity.getString(R.string.app_pay_finish_dialog_content_confirm)).concat("\n"));
        utils.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_third_text);
        utils.fontSize = SizeUtils.dp2px(12.0F);
        utils.append(I18nUtil.format(activity.getString(R.string.app_pay_finish_dialog_tip2), activity.getString(R.string.app_pay_finish_dialog_content_cancel)));
        utils.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_third_text);
        utils.fontSize = SizeUtils.dp2px(12.0F);
        dialog.setContent(utils.create());
        dialog.setGravityStart();
        // Not cancellable, so it closes only through its buttons, whose clicks go to
        // PayFinishConfirmListener.
        dialog.setCancelable(false);
        dialog.setCancelText(activity.getString(R.string.app_pay_finish_dialog_content_cancel));
        dialog.setConfirmText(activity.getString(R.string.app_pay_finish_dialog_content_confirm));
        dialog.listener = new PayFinishConfirmListener();
        return dialog;
    }
}
