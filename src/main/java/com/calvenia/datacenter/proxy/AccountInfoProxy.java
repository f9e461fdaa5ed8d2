package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.proxy.beans.AccountInfoBean;

/** The logged-in user's entitlement (VIP time, traffic), kept across starts. */
public final class AccountInfoProxy {
    private static final String KEY = "data_center_account_info";
    private static volatile AccountInfoProxy instance;

    public AccountInfoBean accountInfo;

    private AccountInfoProxy() {
        accountInfo = Store.read(KEY, AccountInfoBean.class);
    }

    public static AccountInfoProxy getInstance() {
        if (instance == null) {
            synchronized (AccountInfoProxy.class) {
                if (instance == null) {
                    instance = new AccountInfoProxy();
                }
            }
        }
        return instance;
    }

    /** Replaces the account info (null clears it) and stores it. */
    public void setAccountInfo(AccountInfoBean accountInfo) {
        this.accountInfo = accountInfo;
        save();
    }

    public void save() {
        Store.write(KEY, accountInfo);
    }
}
