package com.calvenia.vpn.ui.common;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Runs once after the notice's first layout: a long notice would push the confirm button off
 * screen, so the scroll view's height is capped at 60% of the screen height and scrolls beyond.
 */
final class NoticeHeightLimiter implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NoticeDialog dialog;

    NoticeHeightLimiter(NoticeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onGlobalLayout() {
        dialog.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int maxHeight = (int) (dialog.getContext().getResources().getDisplayMetrics().heightPixels * 0.6f);
        if (dialog.scrollView.getHeight() > maxHeight) {
            ViewGroup.LayoutParams params = dialog.scrollView.getLayoutParams();
            params.height = maxHeight;
            dialog.scrollView.setLayoutParams(params);
        }
    }
}
