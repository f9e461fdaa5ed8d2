package com.calvenia.centralhub.services.config.beans;

/** The app's own settings, read from its resources. */
public class AppConfigBean {
    private final GoogleBean google;

    public AppConfigBean(GoogleBean google) {
        this.google = google;
    }

    public GoogleBean getGoogle() {
        return google;
    }
}
