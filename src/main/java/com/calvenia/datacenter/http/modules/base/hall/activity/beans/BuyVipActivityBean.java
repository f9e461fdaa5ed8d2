package com.calvenia.datacenter.http.modules.base.hall.activity.beans;

import java.util.ArrayList;
import java.util.List;

/** A buy-VIP promotion (/api/hall/activity/6, per shop): whether it runs and its rules. */
public class BuyVipActivityBean {
    private boolean enabled;
    private List<ContentBean> activities = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public List<ContentBean> getActivities() {
        return activities;
    }

    /** One rule: buying the plan product_id (text: purchase) gives reward (text). */
    public static class ContentBean {
        private String product_id;
        private String purchase;
        private String reward;

        public String getProduct_id() {
            return product_id;
        }

        public String getPurchase() {
            return purchase;
        }

        public String getReward() {
            return reward;
        }
    }
}
