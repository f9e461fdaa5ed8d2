package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

/** A submitted order: its invoice and what is left to pay through a payment channel (after coupon and balance). */
public class SubmitOrderBean {
    private String invoice_id;
    private double gateway_pay_price;

    public String getInvoice_id() {
        return invoice_id;
    }

    public double getGateway_pay_price() {
        return gateway_pay_price;
    }
}
