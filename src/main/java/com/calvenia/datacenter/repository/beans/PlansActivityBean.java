package com.calvenia.datacenter.repository.beans;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;

import java.util.List;

/** The shop's plans, each with the gift the running promotion adds to it. */
public class PlansActivityBean {
    public List<PlanGoodsActivityBean> plans;

    /** A plan and its gift text (null when there is none). */
    public static class PlanGoodsActivityBean {
        public PlansBean.PlanGoodsBean goods;
        public String gift;
    }
}
