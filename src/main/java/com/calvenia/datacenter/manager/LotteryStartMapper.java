package com.calvenia.datacenter.manager;

import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.StartBean;

import io.reactivex.functions.Function;

/**
 * After a lottery draw: a win (state 0) may have added VIP time, so the entitlement is fetched
 * again; the description is fetched again in every case (the draw may have used up the user's
 * chance or ended the lottery). The draw is passed on.
 */
public final class LotteryStartMapper implements Function<StartBean, StartBean> {
    public final LotteryManager manager;

    public LotteryStartMapper(LotteryManager manager) {
        this.manager = manager;
    }

    @Override
    public StartBean apply(StartBean start) {
        if (start.getState() == 0) {
            AccountManager.getInstance().refresh();
        }
        manager.refreshDesc();
        return start;
    }
}
