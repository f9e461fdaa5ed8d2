package com.calvenia.uikit.util;

import android.content.res.Resources;

/**
 * Unit conversions based on the system display metrics.
 */
public final class SizeUtils {
    private SizeUtils() {
    }

    /**
     * Converts dp to px, rounded to the nearest pixel.
     */
    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
