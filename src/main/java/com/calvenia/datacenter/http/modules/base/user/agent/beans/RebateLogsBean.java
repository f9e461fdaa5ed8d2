package com.calvenia.datacenter.http.modules.base.user.agent.beans;

import java.util.ArrayList;
import java.util.List;

/** Rebates earned, newest first (paged by last_id/num). */
public class RebateLogsBean {
    private List<LogBean> logs = new ArrayList<>();

    public List<LogBean> getLogs() {
        return logs;
    }

    /** One rebate: the invited account, what it paid, the rebate and its ratio; create_time in ms. */
    public static class LogBean {
        private long id;
        private String account;
        private double amount;
        private double rebate_amount;
        private double rebate_ratio;
        private long create_time;

        public long getId() {
            return id;
        }

        public String getAccount() {
            return account;
        }

        public double getAmount() {
            return amount;
        }

        public double getRebate_amount() {
            return rebate_amount;
        }

        public double getRebate_ratio() {
            return rebate_ratio;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
