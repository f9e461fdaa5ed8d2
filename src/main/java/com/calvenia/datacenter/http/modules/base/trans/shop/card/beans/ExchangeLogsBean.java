/*
 * Holds the card-key redemption history as read-only data: a list of LogBean entries, each pairing
 * a trade number and the PlanGoodsBean it granted with a status string and a creation time.
 */
package com.calvenia.datacenter.http.modules.base.trans.shop.card.beans;

import com.calvenia.datacenter.http.modules.base.trans.shop.beans.PlansBean;
import java.util.ArrayList;
import java.util.List;

/** The card keys the user redeemed. */
public class ExchangeLogsBean {
    /**
     * Starts as an empty list instead of null.
     */
    private List<LogBean> logs = new ArrayList<>();

    public List<LogBean> getLogs() {
        // Returns the field itself, not a copy, so changes made to the returned list show up in
        // this bean.
        return logs;
    }

    /** A redemption; status "carried" once delivered; create_time in ms. */
    public static class LogBean {
        private long id;
        private String trade_no;
        private PlansBean.PlanGoodsBean plan;
        private String status;
        private long create_time;

        public long getId() {
            return id;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public PlansBean.PlanGoodsBean getPlan() {
            return plan;
        }

        public String getStatus() {
            return status;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
