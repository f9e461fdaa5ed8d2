package com.calvenia.core.utils;

import android.app.Application;

/**
 * Holds the application for the core module.
 */
public final class AppUtils {
    private static Application application;

    private AppUtils() {
    }

    public static void init(Application app) {
        application = app;
    }
}
