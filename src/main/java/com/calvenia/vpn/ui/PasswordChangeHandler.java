/*
 * Reacts to results in the forgot-password flow, chosen by type. Types 0 and 1 start the countdown
 * on the activity's code button, and any other type shows the password-changed toast and closes
 * the activity.
 */
package com.calvenia.vpn.ui;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.jsdata.phase.app.R;

import io.reactivex.functions.Consumer;

public final class PasswordChangeHandler implements Consumer {
    public final int type;
    public final ForgetPasswordActivity activity;

    public PasswordChangeHandler(ForgetPasswordActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void accept(Object o) {
        ForgetPasswordActivity activity = this.activity;

        // The emitted value is ignored in every branch, so only type decides what happens.
        switch (type) {
            case 0:
                activity.codeButton.startCountdown();
                break;
            case 1:
                activity.codeButton.startCountdown();
                break;
            default:
                CentralHub.get(IToast.class).showSuccess(
                        R.string.app_change_password_success);
                activity.finish();
                break;
        }
    }
}
