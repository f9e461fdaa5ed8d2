package com.calvenia.datacenter.http.modules.base.user.account.beans;

/** The withdraw (USDT) address bound to the user; empty when none. */
public class WalletBean {
    private String wallet_address;

    public String getWallet_address() {
        return wallet_address;
    }
}
