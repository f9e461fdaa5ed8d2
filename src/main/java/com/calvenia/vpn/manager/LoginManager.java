/*
 * Opens the login screen for whoever needs a logged-in user. Requests that arrive while the screen
 * is open only queue their emitter, so one login screen answers every waiting caller; LoginActivity
 * completes the queue (1 or 0 on success, an ApiException with code -1 when login is cancelled) and
 * clears loggingIn.
 */
package com.calvenia.vpn.manager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.LinkedList;

public final class LoginManager {
    private static volatile LoginManager instance;

    /** Emitters of the callers waiting for the open login screen; touched on the main thread. */
    public final LinkedList<SingleEmitter> pendingEmitters = new LinkedList<>();

    /** True while the login screen is open. */
    public boolean loggingIn;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /** Opens the login screen (once for all waiting callers) and emits its result. */
    @SuppressWarnings("unchecked")
    public Single<Integer> login() {
        return Single.create(new MultiActionCallback(this, 0)).subscribeOn(AndroidSchedulers.mainThread());
    }
}
