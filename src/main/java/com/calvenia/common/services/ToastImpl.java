package com.calvenia.common.services;

import android.text.TextUtils;

import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.hjq.toast.Toaster;
import com.jsdata.phase.app.R;

import java.io.IOException;

/** Shows the app's short messages through Toaster. */
public final class ToastImpl implements IToast {
    public static ToastImpl instance;

    @Override
    public void show(int resId) {
        Toaster.show(resId);
    }

    @Override
    public void showText(CharSequence text) {
        Toaster.show(text);
    }

    @Override
    public void showSuccess(int resId) {
        Toaster.show(resId);
    }

    @Override
    public void showWarning(int resId) {
        Toaster.show(resId);
    }

    @Override
    public void showWarningText(CharSequence text) {
        Toaster.show(text);
    }

    @Override
    public void showFailure(int resId) {
        Toaster.show(resId);
    }

    /**
     * An ApiException shows its own message, except code -1, which stays silent. A failed
     * connection shows the network error, and anything else its message or the unknown error.
     */
    @Override
    public void showError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            if (((ApiException) throwable).code == -1) {
                return;
            }
        } else if (throwable instanceof IOException) {
            Toaster.show(R.string.app_common_network_error);
            return;
        }
        String message = throwable.getMessage();
        if (TextUtils.isEmpty(message)) {
            Toaster.show(R.string.app_common_unknown_error);
        } else {
            Toaster.show(message);
        }
    }
}
