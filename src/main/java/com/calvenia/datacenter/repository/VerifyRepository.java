package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IDeviceId;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.event.LogoutEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.http.modules.base.user.passport.beans.LoginBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.UserSettingInfoProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import io.reactivex.Single;

/**
 * The login session. {@code verified} is true while a session token is held (SelfInfoProxy keeps
 * it across starts). The login and register calls block on the server, so they are handed to
 * {@code requester} and subscribed on an IO thread. Its bus carries LoginEvent and LogoutEvent.
 */
public final class VerifyRepository extends BaseRepository {
    /**
     * Server code for a login whose account does not exist yet. The error's data holds a
     * "ticket" ({@link #getRegisterTicket}) for the matching register call.
     */
    public static final int CODE_NOT_REGISTERED = 1001;
    /** Server code (and HTTP status) for a session token the server no longer accepts. */
    public static final int CODE_TOKEN_INVALID = 401;

    /** Logout codes posted in LogoutEvent. */
    public static final int LOGOUT_BY_USER = 0;
    public static final int LOGOUT_OUTDATED = 1;
    public static final int LOGOUT_REPLACED = 2;

    private static volatile VerifyRepository instance;

    /** Whether a user is logged in. */
    public volatile boolean verified;

    public final Requester requester = new Requester();

    /** Turns a blocking call into a Single. */
    public static final class Requester {
        public <T> Single<T> request(Callable<T> callable) {
            return Single.fromCallable(callable);
        }
    }

    private VerifyRepository() {
        SelfInfoProxy proxy = SelfInfoProxy.getInstance();
        verified = proxy.token != null && !proxy.token.isEmpty();
        if (verified && proxy.info != null) {
            UserSettingInfoProxy.getInstance().load(String.valueOf(proxy.info.getUser_id()));
        }
    }

    public static VerifyRepository getInstance() {
        if (instance == null) {
            synchronized (VerifyRepository.class) {
                if (instance == null) {
                    instance = new VerifyRepository();
                }
            }
        }
        return instance;
    }

    /** Account (user name, phone or email) and password. */
    public InfoBean loginByPassword(String account, String password) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        return login("/api/user/passport/login", params);
    }

    /**
     * Phone and the texted code. An unknown phone fails with {@link #CODE_NOT_REGISTERED}; its
     * ticket goes to {@link #registerByPhoneCode}.
     */
    public InfoBean loginByPhoneCode(String phone, String code) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("verify_code", code);
        return login("/api/user/passport/loginByPhoneCode", params);
    }

    /** Finishes a phone-code sign-up with the ticket of the failed login and an invite code (nullable). */
    public InfoBean registerByPhoneCode(String ticket, String inviteCode) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("ticket", ticket);
        putInvite(params, inviteCode);
        return login("/api/user/passport/registerByPhoneCode", params);
    }

    /** One-click phone auth token and an invite code (nullable): logs in, signing up when new. */
    public InfoBean loginByDypns(String token, String inviteCode) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        putInvite(params, inviteCode);
        return login("/api/user/passport/loginByDypns", params);
    }

    /**
     * Google ID token. An unknown Google account fails with {@link #CODE_NOT_REGISTERED}; its
     * ticket (the ID token) goes to {@link #registerByGoogle}.
     */
    public InfoBean loginByGoogle(String idToken) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("id_token", idToken);
        return login("/api/user/passport/googleLogin", params);
    }

    /** Signs up with a Google ID token and an invite code (nullable). */
    public InfoBean registerByGoogle(String idToken, String inviteCode) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("id_token", idToken);
        putInvite(params, inviteCode);
        return login("/api/user/passport/registerByGoogle", params);
    }

    /** Logs in as the guest of this device (made on first use). */
    public InfoBean loginAsGuest() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("device_id", CentralHub.get(IDeviceId.class).getDeviceId());
        return login("/api/user/passport/guestLogin", params);
    }

    /** Signs up with phone and password, then logs in. Code and invite code are nullable. */
    public InfoBean registerByPhone(String phone, String password, String code, String inviteCode) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        return register("/api/user/passport/registerByPhone", params, code, inviteCode);
    }

    /** Signs up with email and password, then logs in. Code and invite code are nullable. */
    public InfoBean registerByEmail(String email, String password, String code, String inviteCode) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        return register("/api/user/passport/registerByEmail", params, code, inviteCode);
    }

    /** Ends the session (no-op when logged out) and posts LogoutEvent(code). */
    public void logout(int code) {
        synchronized (this) {
            if (!verified) {
                return;
            }
            clearSession();
        }
        if (code == LOGOUT_BY_USER || code == LOGOUT_OUTDATED) {
            VPNRepository.getInstance().stopVpn();
        }
        getEventBus().post(new LogoutEvent(code));
    }

    /** Ends the session when {@code e} says the server no longer accepts the token. */
    public void checkSession(Throwable e) {
        if (e instanceof ApiException && ((ApiException) e).code == CODE_TOKEN_INVALID) {
            logout(LOGOUT_OUTDATED);
        }
    }

    /** The register ticket of a {@link #CODE_NOT_REGISTERED} failure, else null. */
    public static String getRegisterTicket(Throwable e) {
        if (e instanceof ApiException && ((ApiException) e).code == CODE_NOT_REGISTERED
                && ((ApiException) e).data instanceof Map) {
            Object ticket = ((Map) ((ApiException) e).data).get("ticket");
            return ticket == null ? null : String.valueOf(ticket);
        }
        return null;
    }

    private InfoBean register(String path, Map<String, Object> params, String code, String inviteCode) throws Exception {
        if (code != null && !code.isEmpty()) {
            params.put("verify_code", code);
        }
        putInvite(params, inviteCode);
        return login(path, params);
    }

    private static void putInvite(Map<String, Object> params, String inviteCode) {
        if (inviteCode != null && !inviteCode.isEmpty()) {
            params.put("invite_code", inviteCode);
        }
    }

    /** Runs a login/register request and opens the session it answers with. */
    private InfoBean login(String path, Map<String, Object> params) throws Exception {
        HttpBuilder builder = new HttpBuilder(path);
        builder.params = params;
        LoginBean bean = await(builder.request(LoginBean.class));
        boolean replaced;
        synchronized (this) {
            replaced = verified;
            if (replaced) {
                clearSession();
            }
            SelfInfoProxy.getInstance().setToken(bean.getToken());
        }
        if (replaced) {
            getEventBus().post(new LogoutEvent(LOGOUT_REPLACED));
        }
        InfoBean info = bean.getInfo();
        if (info == null) {
            try {
                info = await(SelfRepository.getInstance().refreshSelfInfo());
            } catch (Exception e) {
                // Without the user info the session is not opened.
                SelfInfoProxy.getInstance().setToken(null);
                throw e;
            }
        } else {
            SelfRepository.getInstance().setSelfInfo(info);
        }
        UserSettingInfoProxy.getInstance().load(String.valueOf(info.getUser_id()));
        verified = true;
        getEventBus().post(new LoginEvent());
        return info;
    }

    private void clearSession() {
        verified = false;
        SelfInfoProxy.getInstance().setToken(null);
        SelfRepository.getInstance().setSelfInfo(null);
        UserSettingInfoProxy.getInstance().load(null);
    }

    /** Waits for the Single and throws its own error (not wrapped). */
    static <T> T await(Single<T> single) throws Exception {
        try {
            return single.toFuture().get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }
}
