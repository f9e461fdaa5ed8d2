/*
 * Holds the device-wide privacy consent flag, false until setPrivacyAgreed(true); Gson stores it
 * under the field's name.
 */
package com.calvenia.datacenter.proxy.beans;

/** Device-wide consents (stored by AppProxy). */
public class AppConfig {
    private boolean privacy_agreed;

    public boolean isPrivacyAgreed() {
        return privacy_agreed;
    }

    public void setPrivacyAgreed(boolean privacyAgreed) {
        this.privacy_agreed = privacyAgreed;
    }
}
