package com.calvenia.uikit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwner;

/**
 * Base of the app's screens. The screen draws behind transparent system bars; a layout may hold
 * a status bar spacer and a navigation bar spacer whose heights follow the bars.
 *
 * <p>Hooks, in order: {@link #initParams(Bundle)} (false stops the setup, e.g. after finish()),
 * then the layout {@link #getLayoutId()} is set, then {@link #initView(Bundle)}; on every resume of
 * a set-up screen {@link #onReady()}; on destroy {@link #releaseResources()}. Subclasses that
 * override a hook call super first.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Whether the setup got through initParams and initView.
     */
    protected boolean initialized;

    public abstract int getLayoutId();

    /**
     * Id of the status bar spacer in the layout, 0 for none.
     */
    public int getStatusViewId() {
        return 0;
    }

    /**
     * Id of the navigation bar spacer in the layout, 0 for none.
     */
    public int getNaviViewId() {
        return 0;
    }

    /**
     * Reads the screen's arguments before any view exists. Returning false stops the setup.
     */
    public boolean initParams(@Nullable Bundle savedInstanceState) {
        return true;
    }

    /**
     * Binds the views of the layout.
     */
    public void initView(@Nullable Bundle savedInstanceState) {
    }

    /**
     * Called on every resume once the screen is set up.
     */
    public void onReady() {
    }

    /**
     * Undoes what initView set up (listeners, event bus registrations, web views); runs on
     * destroy, only for a screen that was set up.
     */
    public void releaseResources() {
    }

    /**
     * The owner whose lifecycle scopes this screen's work: the activity itself.
     */
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initParams(savedInstanceState)) {
            return;
        }
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        setContentView(getLayoutId());
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(isLightStatusBar());
            insetsController.setAppearanceLightNavigationBars(true);
        }
        applySystemBarSpacers(findViewById(android.R.id.content), getStatusViewId(), getNaviViewId());
        initView(savedInstanceState);
        initialized = true;
    }

    /**
     * Whether the status bar shows dark icons (for a light screen top).
     */
    protected boolean isLightStatusBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initialized) {
            onReady();
        }
    }

    @Override
    protected void onDestroy() {
        if (initialized) {
            initialized = false;
            releaseResources();
        }
        super.onDestroy();
    }

    /**
     * Gives the status bar spacer (statusViewId) the height of the status bar and the navigation
     * bar spacer (naviViewId) the height of the navigation bar, now and whenever the insets
     * change. An id of 0, or one missing under root, is skipped.
     */
    public static void applySystemBarSpacers(View root, int statusViewId, int naviViewId) {
        final View statusView = statusViewId != 0 ? root.findViewById(statusViewId) : null;
        final View naviView = naviViewId != 0 ? root.findViewById(naviViewId) : null;
        if (statusView == null && naviView == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            if (statusView != null) {
                setHeight(statusView, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top);
            }
            if (naviView != null) {
                setHeight(naviView, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            }
            return insets;
        });
        WindowInsetsCompat current = ViewCompat.getRootWindowInsets(root);
        if (current != null) {
            if (statusView != null) {
                setHeight(statusView, current.getInsets(WindowInsetsCompat.Type.statusBars()).top);
            }
            if (naviView != null) {
                setHeight(naviView, current.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            }
        }
        ViewCompat.requestApplyInsets(root);
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
