/*
 * Holds the user's order list as parsed by Gson; each order embeds the plan it was for, using the
 * shop plan type, so plan fields parse the same way as in the plan list.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.ArrayList;
import java.util.List;

/** The user's orders. */
public class OrdersBean {
    private List<OrderBean> orders = new ArrayList<>();

    public List<OrderBean> getOrders() {
        return orders;
    }

    /** An order. invoice_status: unpaid, paid_admin, paid_balance, paid_gateway or cancelled; status "carried" once delivered. Times in ms; invoice_pay_time null until paid. */
    public static class OrderBean {
        private String trade_no;
        private String invoice_id;
        /**
         * Parsed with the same PlanGoodsBean as the shop's plans; null if the order carries no
         * plan object.
         */
        private PlansBean.PlanGoodsBean plan;
        private String shop;
        /**
         * Price fields are doubles; a missing coupon or balance part reads as 0.
         */
        private double price;
        private double coupon_pay_price;
        private double balance_pay_price;
        private String invoice_status;
        private String status;
        private long create_time;
        /**
         * Boxed Long so an unpaid order keeps null rather than reading as 0; unboxing it into a
         * long before checking would throw NullPointerException.
         */
        private Long invoice_pay_time;

        public String getTrade_no() {
            return trade_no;
        }

        public String getInvoice_id() {
            return invoice_id;
        }

        public PlansBean.PlanGoodsBean getPlan() {
            return plan;
        }

        public String getShop() {
            return shop;
        }

        public double getPrice() {
            return price;
        }

        public double getCoupon_pay_price() {
            return coupon_pay_price;
        }

        public double getBalance_pay_price() {
            return balance_pay_price;
        }

        public String getInvoice_status() {
            return invoice_status;
        }

        public String getStatus() {
            return status;
        }

        public long getCreate_time() {
            return create_time;
        }

        public Long getInvoice_pay_time() {
            return invoice_pay_time;
        }
    }
}
