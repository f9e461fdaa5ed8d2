package com.calvenia.datacenter.http.modules.base.user.account.beans;

import java.util.ArrayList;
import java.util.List;

/** Balance changes, newest first (paged by last_id/num). */
public class LogsBean {
    private List<LogBean> logs = new ArrayList<>();

    public List<LogBean> getLogs() {
        return logs;
    }

    /** One balance change: amount is negative for a debit; create_time in ms. */
    public static class LogBean {
        private long id;
        private String desc;
        private double amount;
        private long create_time;

        public long getId() {
            return id;
        }

        public String getDesc() {
            return desc;
        }

        public double getAmount() {
            return amount;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
