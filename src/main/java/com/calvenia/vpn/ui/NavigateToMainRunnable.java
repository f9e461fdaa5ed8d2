package com.calvenia.vpn.ui;

import com.calvenia.vpn.manager.init.InitManager;

/**
 * Posted by the splash screen when initialisation has already finished: goes straight on to the
 * main screen.
 */
public final class NavigateToMainRunnable implements Runnable {
    public final InitManager manager;
    public final SplashActivity activity;

    public NavigateToMainRunnable(InitManager manager, SplashActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.navigateToMain();
    }
}
