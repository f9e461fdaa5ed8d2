/*
 * Read-only holder for the release block of the remote config's DataBean: it has getters but no
 * setters or constructor arguments.
 */
package com.calvenia.centralhub.services.config.beans;

import java.util.List;

/** The latest Android release: version, release notes, whether updating is required, downloads. */
public class AndroidBean {
    private int versionCode;
    private String versionName;
    private String content;
    private boolean must;
    private List<String> downloadUrls;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public boolean getMust() {
        return must;
    }

    /**
     * Null when the payload has no download list, because the field has no default.
     */
    public List<String> getDownloadUrls() {
        return downloadUrls;
    }
}
