package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

import java.util.concurrent.Callable;

/**
 * Sign-up with a password, then login, for {@code requester.request}. type 0: {@code id} is a
 * phone; type 1: an email. The code and the invite code are nullable. Yields the user info.
 */
public final class RegisterCall implements Callable<InfoBean> {
    public final VerifyRepository repository;
    public final String id;
    public final String password;
    public final String code;
    public final String inviteCode;
    public final int type;

    public RegisterCall(VerifyRepository repository, String id, String password, String code, String inviteCode, int type) {
        this.repository = repository;
        this.id = id;
        this.password = password;
        this.code = code;
        this.inviteCode = inviteCode;
        this.type = type;
    }

    @Override
    public InfoBean call() throws Exception {
        switch (type) {
            case 0:
                return repository.registerByPhone(id, password, code, inviteCode);
            case 1:
                return repository.registerByEmail(id, password, code, inviteCode);
            default:
                throw new IllegalArgumentException("unknown register type: " + type);
        }
    }
}
