package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.ArrayList;
import java.util.List;

/** The plans of one shop ("time" or "traffic"). */
public class PlansBean {
    private List<PlanGoodsBean> plans = new ArrayList<>();

    public List<PlanGoodsBean> getPlans() {
        return plans;
    }

    /** A plan: price and original_price (null when none) in the app currency; label is an optional tag. */
    public static class PlanGoodsBean {
        private String product_id;
        private String name;
        private double price;
        private Double original_price;
        private String label;

        public String getProduct_id() {
            return product_id;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public Double getOriginal_price() {
            return original_price;
        }

        public String getLabel() {
            return label;
        }
    }
}
