package com.calvenia.core.utils;

import java.util.Locale;

/**
 * Fills a format string (from a translated resource) in the user's locale.
 */
public final class I18nUtil {
    private I18nUtil() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
