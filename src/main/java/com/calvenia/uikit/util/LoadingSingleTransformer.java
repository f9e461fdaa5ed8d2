/*
 * Wraps a Single so that a non-cancelable progress dialog with a transparent background covers the
 * top activity from subscription until the Single ends or is disposed. All state is static and is
 * touched only on the main thread through runOnMain, so the load counter needs no locking. show
 * increments the counter and opens a dialog only when none exists; hide decrements it and
 * dismisses the dialog once it reaches zero.
 */
package com.calvenia.uikit.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.ActivityUtils;

import io.reactivex.Single;
import io.reactivex.SingleTransformer;

/**
 * Shows a blocking loading indicator over the top activity while the Single runs: from
 * subscription until it succeeds, fails or is disposed. Overlapping loads share one indicator,
 * which closes when the last of them ends.
 */
public final class LoadingSingleTransformer<T> implements SingleTransformer<T, T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Number of subscribed Singles not yet finished; it never goes below zero because hide
     * decrements only a positive count.
     */
    private static int running;
    private static Dialog dialog;

    @Override
    public Single<T> apply(Single<T> upstream) {
        return upstream
                .doOnSubscribe(disposable -> runOnMain(LoadingSingleTransformer::show))
                .doFinally(() -> runOnMain(LoadingSingleTransformer::hide));
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    private static void show() {
        running++;
        // If an earlier show found no live activity, dialog is still null, so a later overlapping
        // show tries again.
        if (dialog != null) {
            return;
        }
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Dialog loading = new Dialog(activity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setContentView(new ProgressBar(activity));
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        Window window = loading.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loading.show();
        dialog = loading;
    }

    private static void hide() {
        if (running > 0) {
            running--;
        }
        if (running > 0 || dialog == null) {
            return;
        }
        Dialog loading = dialog;
        dialog = null;
        Activity owner = loading.getOwnerActivity();
        // The reference is cleared either way, but dismiss is skipped for a dialog that is not
        // showing or whose activity is destroyed.
        if (loading.isShowing() && (owner == null || !owner.isDestroyed())) {
            loading.dismiss();
        }
    }
}
