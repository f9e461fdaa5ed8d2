package com.calvenia.datacenter.http.modules.base.user.account.beans;

/** The user's wallet balance (app currency). */
public class BalanceBean {
    private double balance;

    public double getBalance() {
        return balance;
    }
}
