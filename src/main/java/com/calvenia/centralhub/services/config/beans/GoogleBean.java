package com.calvenia.centralhub.services.config.beans;

/** Google sign-in settings: the OAuth client id of the app's server. */
public class GoogleBean {
    private final String serverClientId;

    public GoogleBean(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }
}
