package com.calvenia.datacenter.repository;

/** Owner of the account requests; the screens build those requests themselves. */
public final class AccountRepository {
    private static volatile AccountRepository instance;

    private AccountRepository() {
    }

    public static AccountRepository getInstance() {
        if (instance == null) {
            synchronized (AccountRepository.class) {
                if (instance == null) {
                    instance = new AccountRepository();
                }
            }
        }
        return instance;
    }
}
