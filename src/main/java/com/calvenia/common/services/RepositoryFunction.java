package com.calvenia.common.services;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.SelfRepository;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Follow-up of a repository request, chosen by kind (used with flatMap):
 * 20: the first password was set; the user info now says so, and SelfInfoChangedEvent goes out on
 * the repository's bus. Emits the response as an Optional.
 */
public final class RepositoryFunction implements Function<Object, SingleSource<Object>> {
    public final SelfRepository repository;
    public final int kind;

    public RepositoryFunction(SelfRepository repository, int kind) {
        this.repository = repository;
        this.kind = kind;
    }

    @Override
    public SingleSource<Object> apply(Object response) {
        if (kind != 20) {
            throw new IllegalArgumentException("unknown kind " + kind);
        }
        InfoBean info = SelfInfoProxy.getInstance().info;
        if (info != null) {
            info.setSet_password(true);
            repository.setSelfInfo(info);
        }
        return Single.just(new Optional<>(response));
    }
}
