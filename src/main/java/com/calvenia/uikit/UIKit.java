package com.calvenia.uikit;

/**
 * Entry point of the UI kit. The app installs its {@link Listener} once at start-up.
 */
public final class UIKit {
    private static volatile UIKit instance;

    /**
     * Set by the app at start-up; may be null before that.
     */
    public Listener listener;

    private UIKit() {
    }

    public static UIKit getInstance() {
        if (instance == null) {
            synchronized (UIKit.class) {
                if (instance == null) {
                    instance = new UIKit();
                }
            }
        }
        return instance;
    }

    /**
     * Hooks the app can hand to the UI kit; every method has a default, so an empty implementation
     * is valid.
     */
    public interface Listener {
    }
}
