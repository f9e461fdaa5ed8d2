package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;

import java.util.concurrent.Callable;

/**
 * One login call of VerifyRepository, for {@code requester.request}. By type, {@code first} and
 * {@code second} are:
 * 0 phone-code register ticket and invite code (nullable);
 * 1 one-click phone auth token and invite code (nullable);
 * 2 phone and texted code;
 * 3 Google ID token and invite code (nullable), signing up;
 * 4 account and password.
 * Yields the user info of the opened session.
 */
public final class VerifyCodeRequest implements Callable<InfoBean> {
    public final VerifyRepository repository;
    public final String first;
    public final String second;
    public final int type;

    public VerifyCodeRequest(VerifyRepository repository, String first, String second, int type) {
        this.repository = repository;
        this.first = first;
        this.second = second;
        this.type = type;
    }

    @Override
    public InfoBean call() throws Exception {
        switch (type) {
            case 0:
                return repository.registerByPhoneCode(first, second);
            case 1:
                return repository.loginByDypns(first, second);
            case 2:
                return repository.loginByPhoneCode(first, second);
            case 3:
                return repository.registerByGoogle(first, second);
            case 4:
                return repository.loginByPassword(first, second);
            default:
                throw new IllegalArgumentException("unknown login type: " + type);
        }
    }
}
