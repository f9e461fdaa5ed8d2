package com.calvenia.datacenter.http.modules.base.user.invite.beans;

import java.util.ArrayList;
import java.util.List;

/** The users the user invited (paged by page/num). */
public class ListBean {
    private List<UserBean> users = new ArrayList<>();

    public List<UserBean> getUsers() {
        return users;
    }

    /** An invited user; register_time in ms. */
    public static class UserBean {
        private String account;
        private long register_time;

        public String getAccount() {
            return account;
        }

        public long getRegister_time() {
            return register_time;
        }
    }
}
