package com.calvenia.datacenter.http.modules.base.user.account.beans;

/** A withdraw request that was accepted. */
public class WithdrawBean {
    private String trade_no;

    public String getTrade_no() {
        return trade_no;
    }
}
