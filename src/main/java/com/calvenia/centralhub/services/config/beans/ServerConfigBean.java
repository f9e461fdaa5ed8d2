package com.calvenia.centralhub.services.config.beans;

/** The remote config fetched from the config address at start: its payload is {@link DataBean}. */
public class ServerConfigBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }
}
