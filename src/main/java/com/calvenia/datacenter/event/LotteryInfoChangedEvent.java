/*
 * Event carrying the lottery's new description; desc is final and set once by the constructor.
 */
package com.calvenia.datacenter.event;

import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.DescBean;

/** Posted when the lottery description changed. */
public class LotteryInfoChangedEvent {
    public final DescBean desc;

    public LotteryInfoChangedEvent(DescBean desc) {
        this.desc = desc;
    }
}
