/*
 * Converts the window's system-bar insets into the app's start/top/end/bottom insets and passes
 * them to a callback, then returns the insets for the view system. Left and right are swapped in
 * right-to-left layouts. On landscape screens wider than the minimum surface width, the start and
 * end insets are enlarged so content is padded in from both sides.
 */
package com.github.kr328.clash.design.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.jsdata.phase.app.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InsetsApplier implements View.OnApplyWindowInsetsListener {
    public final Function1<com.github.kr328.clash.design.ui.Insets, Unit> callback;

    public InsetsApplier(Function1<com.github.kr328.clash.design.ui.Insets, Unit> callback) {
        this.callback = callback;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        WindowInsetsCompat insetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets);
        Insets barInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        com.github.kr328.clash.design.ui.Insets returnInsets;
        // Insets are built as start, top, end, bottom, so in RTL the right bar inset becomes the
        // start.
        if (v.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            returnInsets = new com.github.kr328.clash.design.ui.Insets(
                    barInsets.left, barInsets.top, barInsets.right, barInsets.bottom
            );
        } else {
            // Swap if RTL
            returnInsets = new com.github.kr328.clash.design.ui.Insets(
                    barInsets.right, barInsets.top, barInsets.left, barInsets.bottom
            );
        }
        // Landscape: pad both sides so the content keeps at most the minimum surface width
        Context context = v.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int minWidth = context.getResources().getDimensionPixelSize(R.dimen.surface_landscape_min_width);
        int contentWidth = metrics.widthPixels, contentHeight = metrics.heightPixels;
        // Example: width 2000, height 1000, minimum 1200 gives height 1200 and a reduction of 800.
        // With start 40 and end 0, that is above their sum of 40, so each side gets 400.
        if (contentWidth > contentHeight && contentWidth > minWidth) {
            if (contentHeight < minWidth) contentHeight = minWidth;
            int horizontalReduced = contentWidth > contentHeight ? contentWidth - contentHeight : 0;
            int horizontalMaximum = returnInsets.start + returnInsets.end;
            if (horizontalReduced < horizontalMaximum) horizontalReduced = horizontalMaximum;
            int reducedEach = horizontalReduced / 2;
            // A side keeps its own bar inset when that is larger than half the reduction.
            int left = returnInsets.start > reducedEach ? returnInsets.start : reducedEach;
            int right = returnInsets.end > reducedEach ? returnInsets.end : reducedEach;
            returnInsets = new com.github.kr328.clash.design.ui.Insets(
                    left,
                    returnInsets.top,
                    right,
                    returnInsets.bottom
            );
        }
        // The callback runs before the insets are returned, so the listener never consumes them.
        callback.invoke(returnInsets);
        WindowInsets r = insetsCompat.toWindowInsets();
        // Falls back to the incoming insets if the conversion yields null.
        if (r != null) return r;
        return insets;
    }
}
