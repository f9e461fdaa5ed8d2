package com.calvenia.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting for display.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * The value with exactly {@code scale} decimals, rounded half up: (2, 12.5) gives "12.50".
     */
    public static String formatDecimal(int scale, double value) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The value with at most {@code maxScale} decimals, rounded half up, without trailing zeros:
     * (2, 12.50) gives "12.5", (2, 3.0) gives "3".
     */
    public static String formatNumber(int maxScale, double value) {
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(maxScale, RoundingMode.HALF_UP).stripTrailingZeros();
        if (rounded.signum() == 0) {
            return "0";
        }
        return rounded.toPlainString();
    }

    /**
     * {@link #formatNumber(int, double)} with at most two decimals.
     */
    public static String formatNumber(double value) {
        return formatNumber(2, value);
    }
}
