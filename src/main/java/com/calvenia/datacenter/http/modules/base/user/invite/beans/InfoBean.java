package com.calvenia.datacenter.http.modules.base.user.invite.beans;

/** The user's invite code and how many users it brought. */
public class InfoBean {
    private String invite_code;
    private int invite_num;

    public String getInvite_code() {
        return invite_code;
    }

    public int getInvite_num() {
        return invite_num;
    }
}
