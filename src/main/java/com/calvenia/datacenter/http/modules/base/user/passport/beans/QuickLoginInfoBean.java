package com.calvenia.datacenter.http.modules.base.user.passport.beans;

/** A one-time link that logs the user in on the website. */
public class QuickLoginInfoBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
