package com.calvenia.common.services;

import com.calvenia.centralhub.services.IInstallHelper;
import com.calvenia.datacenter.event.ApiConfigChangedEvent;
import com.calvenia.datacenter.repository.CommonRepository;

import io.reactivex.Single;
import io.reactivex.subjects.CompletableSubject;

import org.greenrobot.eventbus.Subscribe;

/**
 * Holds the install task until the API config has been loaded (ApiConfigChangedEvent), so the
 * task finds the API address on a first start too.
 */
public final class InstallHelperImpl implements IInstallHelper {
    public static InstallHelperImpl instance;

    private final CompletableSubject configLoaded = CompletableSubject.create();

    @Override
    public <T> Single<T> wrap(Single<T> task) {
        if (!CommonRepository.getInstance().getEventBus().isRegistered(this)) {
            CommonRepository.getInstance().getEventBus().register(this);
        }
        return configLoaded.andThen(task);
    }

    @Subscribe
    public void onApiConfigChanged(ApiConfigChangedEvent event) {
        configLoaded.onComplete();
    }
}
