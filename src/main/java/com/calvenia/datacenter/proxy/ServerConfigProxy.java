package com.calvenia.datacenter.proxy;

import com.calvenia.centralhub.services.config.beans.ServerConfigBean;

/** The remote server config (fetched from the config address at start), kept across starts. */
public final class ServerConfigProxy {
    private static final String KEY = "data_center_server_config";
    private static volatile ServerConfigProxy instance;

    public ServerConfigBean config;

    private ServerConfigProxy() {
        config = Store.read(KEY, ServerConfigBean.class);
    }

    public static ServerConfigProxy getInstance() {
        if (instance == null) {
            synchronized (ServerConfigProxy.class) {
                if (instance == null) {
                    instance = new ServerConfigProxy();
                }
            }
        }
        return instance;
    }

    /** Replaces the config and stores it. */
    public void setConfig(ServerConfigBean config) {
        this.config = config;
        save();
    }

    public void save() {
        Store.write(KEY, config);
    }

    /** The API server's base URL: "apiUrl" in the config's data; null before a config is loaded. */
    public String getApiUrl() {
        ServerConfigBean current = config;
        if (current == null || current.getData() == null) {
            return null;
        }
        return current.getData().getApiUrl();
    }
}
