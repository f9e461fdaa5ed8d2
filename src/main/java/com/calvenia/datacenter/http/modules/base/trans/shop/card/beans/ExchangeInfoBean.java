package com.calvenia.datacenter.http.modules.base.trans.shop.card.beans;

/** Whether card-key redemption is open. */
public class ExchangeInfoBean {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
