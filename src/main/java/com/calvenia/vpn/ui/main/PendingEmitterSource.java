package com.calvenia.vpn.ui.main;

import androidx.lifecycle.Lifecycle;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Links the home page to its host MainActivity: HomeFragment reaches the drawer through host, and
 * every requireLogin Single queues its emitter in host.pendingEmitters. The queue is completed by
 * MainActivity.onReady; a subscription made while the activity is already resumed is completed at
 * once, so a click never waits for a later onReady.
 */
final class PendingEmitterSource implements SingleOnSubscribe<Boolean> {
    public final MainActivity host;

    PendingEmitterSource(MainActivity host) {
        this.host = host;
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) {
        host.pendingEmitters.add(emitter);
        if (host.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            host.notifyPendingEmitters();
        }
    }
}
