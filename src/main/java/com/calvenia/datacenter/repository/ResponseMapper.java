package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.manager.AccountManager;

import io.reactivex.functions.Function;

/**
 * Follow-up of a shop request, by kind. 0: a card key was redeemed; the entitlement it added is
 * fetched again (AccountManager.refresh), and the response is passed on.
 */
public final class ResponseMapper implements Function<Object, Object> {
    public final ShopRepository repository;
    public final int kind;

    public ResponseMapper(ShopRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public Object apply(Object response) {
        if (kind == 0) {
            AccountManager.getInstance().refresh();
        }
        return response;
    }
}
