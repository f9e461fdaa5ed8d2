package com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans;

/** A lottery draw: state 0 won (prize), 1 all prizes drawn, 2 the lottery is not running; text is the message to show, rule the rule text. */
public class StartBean {
    private int state;
    private String prize;
    private String rule;
    private String text;

    public int getState() {
        return state;
    }

    public String getPrize() {
        return prize;
    }

    public String getRule() {
        return rule;
    }

    public String getText() {
        return text;
    }
}
