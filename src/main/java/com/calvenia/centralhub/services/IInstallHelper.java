package com.calvenia.centralhub.services;

import io.reactivex.Single;

/** Runs the app's install-time work: wraps the install task before it is subscribed. */
public interface IInstallHelper {
    <T> Single<T> wrap(Single<T> task);
}
