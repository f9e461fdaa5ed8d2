package com.calvenia.uikit.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Small layout helpers. Every size taken as a float is in dp; int sizes are in px.
 */
public final class ViewUtils {
    /**
     * Corner radius, in dp, of the common icon style.
     */
    private static final float ICON_CORNER_RADIUS = 6.0f;

    private ViewUtils() {
    }

    /**
     * Clips the view to a rounded rectangle with the given corner radius in dp (0 removes the
     * rounding).
     */
    public static void setRoundCorner(View view, float radiusDp) {
        final float radius = SizeUtils.dp2px(radiusDp);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(radius > 0);
        view.invalidateOutline();
    }

    /**
     * Gives an icon the common icon style: corners rounded by 6 dp.
     */
    public static void applyIconStyle(View view) {
        setRoundCorner(view, ICON_CORNER_RADIUS);
    }

    /**
     * Clips the view to the oval inside its bounds.
     */
    public static void clipToOval(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setOval(0, 0, v.getWidth(), v.getHeight());
            }
        });
        view.setClipToOutline(true);
        view.invalidateOutline();
    }

    /**
     * Removes the view from its parent, if it has one.
     */
    public static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Sets the layout height in px (or a LayoutParams constant such as WRAP_CONTENT).
     */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Sets the layout height in dp.
     */
    public static void setHeightDp(View view, float heightDp) {
        setHeight(view, SizeUtils.dp2px(heightDp));
    }

    /**
     * Sets the top margin in dp.
     */
    public static void setMarginTop(View view, float marginDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ((ViewGroup.MarginLayoutParams) params).topMargin = SizeUtils.dp2px(marginDp);
        view.setLayoutParams(params);
    }

    /**
     * Sets the start margin in dp.
     */
    public static void setMarginStart(View view, float marginDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ((ViewGroup.MarginLayoutParams) params).setMarginStart(SizeUtils.dp2px(marginDp));
        view.setLayoutParams(params);
    }

    /**
     * Sets the start and end margins, both to the same value in dp.
     */
    public static void setMargin(View view, float marginDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        int margin = SizeUtils.dp2px(marginDp);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        marginParams.setMarginStart(margin);
        marginParams.setMarginEnd(margin);
        view.setLayoutParams(params);
    }

    /**
     * Caps the list at the given fraction of the window height: a taller list gets exactly that
     * height (and scrolls), a shorter one is left as it is.
     */
    public static void maxListHeight(Window window, RecyclerView list, float ratio) {
        int windowHeight = window.getDecorView().getHeight();
        if (windowHeight <= 0) {
            windowHeight = window.getContext().getResources().getDisplayMetrics().heightPixels;
        }
        int maxHeight = (int) (windowHeight * ratio);
        if (list.getHeight() > maxHeight) {
            setHeight(list, maxHeight);
        }
    }
}
