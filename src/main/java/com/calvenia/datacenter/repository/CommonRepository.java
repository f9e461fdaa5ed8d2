package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;

import java.util.HashMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * App-wide data: the remote server config, the API config, the server clock and the verification
 * codes. Its bus carries ApiConfigChangedEvent, ServerConfigChangedEvent and PrivacyAgreedEvent.
 */
public final class CommonRepository extends BaseRepository {
    private static volatile CommonRepository instance;

    /** Server clock minus the device clock, in ms; 0 until the server has told its time. */
    private static volatile long serverTimeOffset;

    private CommonRepository() {
    }

    public static CommonRepository getInstance() {
        if (instance == null) {
            synchronized (CommonRepository.class) {
                if (instance == null) {
                    instance = new CommonRepository();
                }
            }
        }
        return instance;
    }

    /** The current time by the server's clock, in ms. */
    public static long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /** Records the server's clock (ms) as just answered; values of 0 or less are ignored. */
    public static void setServerTime(long serverTime) {
        if (serverTime > 0) {
            serverTimeOffset = serverTime - System.currentTimeMillis();
        }
    }

    /** Asks the server to mail a verification code to {@code email}. */
    public static Single<Object> sendEmailCode(String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        HttpBuilder builder = new HttpBuilder("/api/user/passport/sendEmailCode");
        builder.params = params;
        return builder.request(Object.class);
    }

    /** Asks the server to text a verification code to {@code phone}. */
    public static Single<Object> sendPhoneCode(String phone) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        HttpBuilder builder = new HttpBuilder("/api/user/passport/sendSmsCode");
        builder.params = params;
        return builder.request(Object.class);
    }

    /**
     * Stores the remote server config (its data.apiUrl is the API address) and posts
     * ServerConfigChangedEvent.
     */
    public void setServerConfig(ServerConfigBean config) {
        ServerConfigProxy.getInstance().setConfig(config);
        getEventBus().post(new ServerConfigChangedEvent());
    }

    /**
     * Fetches the API config (/api/base/config), stores it and posts ApiConfigChangedEvent. The
     * server list (which follows the config's routes) is then loaded again on the main thread.
     */
    public Single<ConfigBean> refreshApiConfig() {
        return new HttpBuilder("/api/base/config").request(ConfigBean.class).map(config -> {
            ApiConfigProxy.getInstance().setConfig(config);
            getEventBus().post(new ApiConfigChangedEvent(config));
            AndroidSchedulers.mainThread().scheduleDirect(() -> ServersManager.getInstance().refreshServers(true));
            return config;
        });
    }
}
