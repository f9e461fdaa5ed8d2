package com.calvenia.common.services;

import com.calvenia.centralhub.services.IInstallHelper;

import io.reactivex.Single;

/** Runs the install task as given. */
public final class InstallHelperImpl implements IInstallHelper {
    public static InstallHelperImpl instance;

    @Override
    public <T> Single<T> wrap(Single<T> task) {
        return task;
    }
}
