/*
 * Holds the withdraw history as read-only data: a list of OrderBean entries, each with a trade
 * number, an amount, a time and a numeric state.
 */
package com.calvenia.datacenter.http.modules.base.user.account.beans;

import java.util.ArrayList;
import java.util.List;

/** The user's withdraw orders. */
public class WithdrawOrdersBean {
    /**
     * Starts as an empty list instead of null.
     */
    private List<OrderBean> orders = new ArrayList<>();

    public List<OrderBean> getOrders() {
        return orders;
    }

    /** A withdraw order: state 0 in progress, 1 done, 2 cancelled; time in ms. */
    public static class OrderBean {
        private String trade_no;
        private double amount;
        private long time;
        /**
         * Kept as a plain int; values other than 0, 1 and 2 pass through unchecked.
         */
        private int state;

        public String getTrade_no() {
            return trade_no;
        }

        public double getAmount() {
            return amount;
        }

        public long getTime() {
            return time;
        }

        public int getState() {
            return state;
        }
    }
}
