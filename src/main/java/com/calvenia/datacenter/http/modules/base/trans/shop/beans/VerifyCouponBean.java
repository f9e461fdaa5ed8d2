package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

/** A valid coupon: the amount it takes off the plan price. */
public class VerifyCouponBean {
    private double discount;

    public double getDiscount() {
        return discount;
    }
}
