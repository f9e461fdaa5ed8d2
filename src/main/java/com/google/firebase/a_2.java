package com.google.firebase;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;

/**
 * Relays background changes, and only the move to the foreground reaches the heartbeat controller.
 */
public final class a_2 implements FirebaseApp.BackgroundStateChangeListener {
    public final FirebaseApp firebaseApp;

    public a_2(FirebaseApp firebaseApp) {
        this.firebaseApp = firebaseApp;
    }

    @Override // com.google.firebase.FirebaseApp.BackgroundStateChangeListener
    public final void onBackgroundStateChanged(boolean background) {
        if (!background) {
            ((DefaultHeartBeatController) this.firebaseApp.g.get()).b();
            return;
        }
        Object obj = FirebaseApp.i;
    }
}
