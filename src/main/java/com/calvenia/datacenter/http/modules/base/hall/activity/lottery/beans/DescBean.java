package com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans;

/** The lottery: whether it is open (status) and its rule text. */
public class DescBean {
    private boolean status;
    private String rule;

    public boolean isStatus() {
        return status;
    }

    public String getRule() {
        return rule;
    }
}
