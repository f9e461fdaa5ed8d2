/*
 * Holds the logged-in user's info and session token in one lazily built instance, loaded from
 * Store when it is first made. Each setter replaces one field and then saves both, so the stored
 * pair catches up with the public fields.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

/** The logged-in user: the session token and the user info, kept across starts. */
public final class SelfInfoProxy {
    private static final String INFO_KEY = "data_center_self_info";
    private static final String TOKEN_KEY = "data_center_token";
    private static volatile SelfInfoProxy instance;

    public InfoBean info;
    public String token;

    private SelfInfoProxy() {
        // Either field is null when nothing was stored or the stored JSON did not parse.
        info = Store.read(INFO_KEY, InfoBean.class);
        token = Store.read(TOKEN_KEY, String.class);
    }

    public static SelfInfoProxy getInstance() {
        if (instance == null) {
            synchronized (SelfInfoProxy.class) {
                if (instance == null) {
                    instance = new SelfInfoProxy();
                }
            }
        }
        return instance;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
        save();
    }

    public void setToken(String token) {
        this.token = token;
        save();
    }

    /**
     * A null field removes its key.
     */
    public void save() {
        Store.write(INFO_KEY, info);
        Store.write(TOKEN_KEY, token);
    }
}
