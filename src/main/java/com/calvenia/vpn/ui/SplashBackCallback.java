package com.calvenia.vpn.ui;

import androidx.activity.OnBackPressedCallback;

/**
 * Back is ignored on the start screen while the start-up tasks run; the screen leaves by itself
 * when they are done.
 */
final class SplashBackCallback extends OnBackPressedCallback {
    public final SplashActivity activity;

    SplashBackCallback(SplashActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
    }
}
