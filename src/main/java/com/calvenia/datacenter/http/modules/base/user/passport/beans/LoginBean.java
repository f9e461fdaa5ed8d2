package com.calvenia.datacenter.http.modules.base.user.passport.beans;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

/** The answer of every login/register: the session token and the user. */
public class LoginBean {
    private String token;
    private InfoBean info;

    public String getToken() {
        return token;
    }

    public InfoBean getInfo() {
        return info;
    }
}
