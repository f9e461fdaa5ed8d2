package com.calvenia.uikit.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches a window for the soft keyboard opening and closing.
 */
public final class IMEUtil {
    /**
     * The layout listener installed per decor view, so a later call can remove it.
     */
    private static final Map<View, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new WeakHashMap<>();

    private IMEUtil() {
    }

    /**
     * Sets the listener of the window, replacing any earlier one; null only removes it. The
     * listener hears each change of keyboard visibility, with the keyboard's height in px (0 when
     * hidden).
     */
    public static void setImeVisibilityListener(Window window, @Nullable final Listener listener) {
        final View decorView = window.getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener old = LISTENERS.remove(decorView);
        if (old != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(old);
        }
        if (listener == null) {
            return;
        }
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decorView.getWindowVisibleDisplayFrame(frame);
                int rootHeight = decorView.getRootView().getHeight();
                int imeHeight = Math.max(0, rootHeight - frame.bottom);
                // Anything shorter than a fifth of the window is a navigation bar, not a keyboard.
                boolean nowVisible = imeHeight > rootHeight / 5;
                if (nowVisible != visible) {
                    visible = nowVisible;
                    listener.onImeVisibilityChanged(nowVisible, nowVisible ? imeHeight : 0);
                }
            }
        };
        LISTENERS.put(decorView, layoutListener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public interface Listener {
        void onImeVisibilityChanged(boolean visible, int imeHeight);
    }
}
