package androidx.credentials.playservices.controllers.identityauth.beginsignin;

import com.calvenia.vpn.manager.init.InitManager;
import com.calvenia.vpn.ui.SplashActivity;

/**
 * Posted by the splash screen when initialisation has already finished: goes straight on to the
 * main screen.
 */
public final class d implements Runnable {
    public final InitManager manager;
    public final SplashActivity activity;

    public d(InitManager manager, SplashActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.navigateToMain();
    }
}
