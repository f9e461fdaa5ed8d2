/*
 * Runs an action only for a logged-in user: a verified user passes at once, anyone else is sent
 * through LoginManager.login first.
 */
package com.calvenia.vpn.manager;

import androidx.core.util.Consumer;

import com.calvenia.datacenter.repository.VerifyRepository;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;
import com.uber.autodispose.SingleSubscribeProxy;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class CheckLoginManager {
    private static volatile CheckLoginManager instance;

    private CheckLoginManager() {
    }

    public static CheckLoginManager getInstance() {
        if (instance == null) {
            synchronized (CheckLoginManager.class) {
                if (instance == null) {
                    instance = new CheckLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Emits whether the user is logged in once the check is done: true at once when verified,
     * otherwise after the login screen; a cancelled login fails with the cancel ApiException.
     */
    public Single<Boolean> checkLogin() {
        if (VerifyRepository.getInstance().verified) {
            return Single.just(Boolean.TRUE);
        }
        return LoginManager.getInstance().login().map(code -> VerifyRepository.getInstance().verified);
    }

    /**
     * Passes the login result code to {@code consumer} (1 when already logged in) once the user is
     * logged in; a null consumer only opens the login. A cancelled login is dropped silently and
     * other errors are toasted. The subscription ends with {@code scope}.
     */
    @SuppressWarnings("unchecked")
    public static void checkLogin(ScopeProvider scope, Consumer consumer) {
        if (VerifyRepository.getInstance().verified) {
            if (consumer != null) {
                consumer.accept(1);
            }
            return;
        }
        Single<Integer> login = LoginManager.getInstance().login().observeOn(AndroidSchedulers.mainThread());
        SingleSubscribeProxy<Integer> proxy = AutoDispose.<Integer>autoDisposable(scope).apply(login);
        proxy.subscribe(new MultiActionCallback(consumer, 2), new PayFinishDialogCallback(2));
    }
}
