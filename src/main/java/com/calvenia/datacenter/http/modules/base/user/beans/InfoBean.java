package com.calvenia.datacenter.http.modules.base.user.beans;

import com.calvenia.datacenter.repository.CommonRepository;

/** The logged-in user. account: e-mail or phone (empty for a guest); node_class 0 free, above 0 paid; billing_type as in ConfigBean; expire_time_v2 (VIP end) in ms. */
public class InfoBean {
    private long user_id;
    private String user_name;
    private String account;
    private boolean is_guest;
    private boolean set_password;
    private boolean is_bind_parent;
    private int node_class;
    private int billing_type;
    private long expire_time_v2;

    public long getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAccount() {
        return account;
    }

    public boolean isIs_guest() {
        return is_guest;
    }

    public boolean isSet_password() {
        return set_password;
    }

    public void setSet_password(boolean set_password) {
        this.set_password = set_password;
    }

    public boolean isIs_bind_parent() {
        return is_bind_parent;
    }

    public void setIs_bind_parent(boolean is_bind_parent) {
        this.is_bind_parent = is_bind_parent;
    }

    public int getNode_class() {
        return node_class;
    }

    public int getBilling_type() {
        return billing_type;
    }

    public long getExpire_time_v2() {
        return expire_time_v2;
    }

    /** Whether the user's VIP time has not run out (against the server time). */
    public boolean isVIPValid() {
        return expire_time_v2 > CommonRepository.getServerTime();
    }
}
