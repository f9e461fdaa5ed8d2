package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;

/**
 * The API config (/api/base/config), kept across starts under "data_center_api_config_8" (the
 * key the settings screen clears).
 */
public final class ApiConfigProxy {
    private static final String KEY = "data_center_api_config_8";
    private static volatile ApiConfigProxy instance;

    public ConfigBean config;

    private ApiConfigProxy() {
        config = Store.read(KEY, ConfigBean.class);
    }

    public static ApiConfigProxy getInstance() {
        if (instance == null) {
            synchronized (ApiConfigProxy.class) {
                if (instance == null) {
                    instance = new ApiConfigProxy();
                }
            }
        }
        return instance;
    }

    /** Replaces the config and stores it. */
    public void setConfig(ConfigBean config) {
        this.config = config;
        save();
    }

    public void save() {
        Store.write(KEY, config);
    }
}
