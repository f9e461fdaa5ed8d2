package com.calvenia.datacenter.repository;

import com.calvenia.core.Optional;
import com.calvenia.datacenter.http.modules.base.user.beans.BindAccountBean;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

/**
 * Kind 0: after a user name and password were bound to the current (guest) user, fetches the user
 * info again (it is no longer a guest; SelfInfoChangedEvent is posted) and yields
 * Optional(response).
 */
public final class BindAccountFunction implements Function<BindAccountBean, SingleSource<Optional<BindAccountBean>>> {
    public final String username;
    public final int kind;
    public final SelfRepository repository;

    public BindAccountFunction(String username, int kind, SelfRepository repository) {
        this.username = username;
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public SingleSource<Optional<BindAccountBean>> apply(BindAccountBean response) {
        return repository.refreshSelfInfo().map(info -> new Optional<>(response));
    }
}
