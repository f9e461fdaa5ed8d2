package com.calvenia.datacenter.repository;

import io.reactivex.functions.Function;

/**
 * Follow-up of a shop request, by kind (used with map). 1: a submitted order; passed on as it is
 * (whether anything is left to pay is decided by its receiver).
 */
public final class RepositoryFunction implements Function<Object, Object> {
    public final ShopRepository repository;
    public final int kind;

    public RepositoryFunction(ShopRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public Object apply(Object response) {
        if (kind != 1) {
            throw new IllegalArgumentException("unknown repository function: " + kind);
        }
        return response;
    }
}
