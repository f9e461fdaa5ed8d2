package com.calvenia.vpn.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Traffic amounts for display.
 */
public final class StringUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private StringUtil() {
    }

    /**
     * A byte count in the largest unit (of 1024) that keeps it at least 1, with at most two
     * decimals: 1536 gives "1.5KB", 0 gives "0B".
     */
    public static String formatTraffic(long bytes) {
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        String number = rounded.signum() == 0 ? "0" : rounded.toPlainString();
        return number + UNITS[unit];
    }
}
