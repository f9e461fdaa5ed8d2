package com.calvenia.uikit.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.calvenia.uikit.activity.BaseActivity;

/**
 * A panel dialog attached to the bottom of the screen, full width, that keeps the status bar of
 * the screen below it as it is (same icon colour, no dim band over it). With
 * {@link #setWindowFull(boolean)} it takes the whole height. Its layout may hold a navigation bar
 * spacer ({@link #getNaviViewId()}) that takes the height of the navigation bar while
 * {@link #setNaviEnabled(boolean) enabled}.
 */
public abstract class KeepStatusBarDialog extends BaseDialog {
    private boolean windowFull;
    private boolean naviEnabled = true;

    public KeepStatusBarDialog(Activity activity) {
        super(activity);
    }

    /**
     * Id of the navigation bar spacer in the layout, 0 for none.
     */
    public int getNaviViewId() {
        return 0;
    }

    @Override
    public int getAnimationStyle() {
        return android.R.style.Animation_InputMethod;
    }

    /**
     * Whether the dialog takes the whole height of the screen rather than the height of its
     * content.
     */
    public void setWindowFull(boolean full) {
        windowFull = full;
        applyWindowSize();
    }

    /**
     * Whether a touch outside the panel closes the dialog.
     */
    public void cancelOutsideAble(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Whether the navigation bar spacer takes the height of the navigation bar (otherwise it
     * has no height).
     */
    public void setNaviEnabled(boolean enabled) {
        naviEnabled = enabled;
        if (!enabled) {
            View naviView = getNaviViewId() != 0 ? findViewById(getNaviViewId()) : null;
            if (naviView != null) {
                ViewGroup.LayoutParams params = naviView.getLayoutParams();
                params.height = 0;
                naviView.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        Window activityWindow = context.getWindow();
        boolean lightStatusBar = new WindowInsetsControllerCompat(activityWindow, activityWindow.getDecorView())
                .isAppearanceLightStatusBars();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(lightStatusBar);
        applyWindowSize();
        if (naviEnabled) {
            BaseActivity.applySystemBarSpacers(findViewById(android.R.id.content), 0, getNaviViewId());
        }
    }

    private void applyWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                windowFull ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
