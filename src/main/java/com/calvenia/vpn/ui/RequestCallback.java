package com.calvenia.vpn.ui;

import android.app.Activity;

import io.reactivex.functions.Consumer;

/**
 * Success handler of the register screen's requests: 0 (email code sent) and 1 (SMS code sent)
 * start the code button's countdown; 2 (registered by phone) and 3 (by email) hand RESULT_OK back
 * to the login screen, which finishes the login, and close this screen.
 */
final class RequestCallback implements Consumer {
    public final RegisterActivity activity;
    public final int type;

    RequestCallback(RegisterActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void accept(Object o) {
        if (type == 0 || type == 1) {
            activity.ctvCode.startCountdown();
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
