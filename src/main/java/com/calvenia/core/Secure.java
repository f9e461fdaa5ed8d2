package com.calvenia.core;

import android.app.Application;

/**
 * Holds the application for the core module's helpers. It keeps no secrets and decodes nothing.
 */
public final class Secure {
    private static Application application;

    private Secure() {
    }

    public static void init(Application app) {
        application = app;
    }
}
