package com.calvenia.datacenter.http.modules.base.trans.shop.card.beans;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;

/** A redeemed card key: the plan it gave. */
public class ExchangeBean {
    private PlansBean.PlanGoodsBean plan;

    public PlansBean.PlanGoodsBean getPlan() {
        return plan;
    }
}
