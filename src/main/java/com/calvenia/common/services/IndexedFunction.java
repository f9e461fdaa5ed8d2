package com.calvenia.common.services;

import com.calvenia.datacenter.http.modules.base.hall.activity.beans.BuyVipActivityBean;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import com.calvenia.datacenter.repository.beans.PlansActivityBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

/**
 * Steps of the shop's plan list, chosen by kind:
 * 23 (zip): a shop's plans with its buy-VIP promotion give PlansActivityBean, each plan with the
 * reward of the promotion rule for its product as gift (null without a running promotion or rule).
 * 24 (map): PlansActivityBean gives its list of plans.
 */
public final class IndexedFunction implements BiFunction<PlansBean, BuyVipActivityBean, PlansActivityBean>,
        Function<PlansActivityBean, List<PlansActivityBean.PlanGoodsActivityBean>> {
    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public PlansActivityBean apply(PlansBean plans, BuyVipActivityBean promotion) {
        if (kind != 23) {
            throw new IllegalArgumentException("unknown kind " + kind);
        }
        PlansActivityBean result = new PlansActivityBean();
        result.plans = new ArrayList<>();
        for (PlansBean.PlanGoodsBean goods : plans.getPlans()) {
            PlansActivityBean.PlanGoodsActivityBean item = new PlansActivityBean.PlanGoodsActivityBean();
            item.goods = goods;
            if (promotion.isEnabled()) {
                for (BuyVipActivityBean.ContentBean rule : promotion.getActivities()) {
                    if (goods.getProduct_id() != null && goods.getProduct_id().equals(rule.getProduct_id())) {
                        item.gift = rule.getReward();
                        break;
                    }
                }
            }
            result.plans.add(item);
        }
        return result;
    }

    @Override
    public List<PlansActivityBean.PlanGoodsActivityBean> apply(PlansActivityBean value) {
        if (kind != 24) {
            throw new IllegalArgumentException("unknown kind " + kind);
        }
        return value.plans;
    }
}
