package com.calvenia.datacenter.event;

import com.calvenia.datacenter.proxy.beans.AccountInfoBean;

/** Posted when the account info (entitlement) changed. */
public class AccountChangedEvent {
    public final AccountInfoBean accountInfo;

    public AccountChangedEvent(AccountInfoBean accountInfo) {
        this.accountInfo = accountInfo;
    }
}
