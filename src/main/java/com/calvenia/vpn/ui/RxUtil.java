package com.calvenia.vpn.ui;

import android.app.Activity;

import io.reactivex.functions.Consumer;

/**
 * Success handler of the third-party registration (0 phone code, 1 one-click token, 2 Google):
 * the account is created and logged in, so RESULT_OK goes back to the caller and the screen
 * closes.
 */
final class RxUtil implements Consumer {
    public final RegisterByThirdActivity activity;
    public final int type;

    RxUtil(RegisterByThirdActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void accept(Object o) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
