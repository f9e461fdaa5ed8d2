package com.calvenia.datacenter.repository.beans;

import java.util.LinkedList;

/** The buy-VIP promotion as the app shows it: whether it is on and its rules. */
public class BuyVipActivityBean {
    public boolean enabled;
    public LinkedList<ContentBean> activities;

    /** One rule: what to buy and what it gives. */
    public static class ContentBean {
        public String purchase;
        public String reward;
    }
}
