/*
 * Wraps the guest login in a Callable, so the login runs wherever the caller's requester schedules
 * it. Only type 2 is accepted. Any other type fails when called, not when the object is built.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

import java.util.concurrent.Callable;

/** Guest login of this device (type 2), for {@code requester.request}; yields the user info. */
public final class GuestRequest implements Callable<InfoBean> {
    public final VerifyRepository repository;
    public final int type;

    public GuestRequest(VerifyRepository repository, int type) {
        this.repository = repository;
        this.type = type;
    }

    @Override
    public InfoBean call() throws Exception {
        if (type != 2) {
            throw new IllegalArgumentException("unknown guest request type: " + type);
        }
        return repository.loginAsGuest();
    }
}
