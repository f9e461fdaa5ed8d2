package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.event.SelfInfoChangedEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;

import io.reactivex.Single;

/** The logged-in user's info (kept by SelfInfoProxy). Its bus carries SelfInfoChangedEvent. */
public final class SelfRepository extends BaseRepository {
    private static volatile SelfRepository instance;

    private SelfRepository() {
    }

    public static SelfRepository getInstance() {
        if (instance == null) {
            synchronized (SelfRepository.class) {
                if (instance == null) {
                    instance = new SelfRepository();
                }
            }
        }
        return instance;
    }

    /** Fetches the user info from the server, stores it and posts SelfInfoChangedEvent. */
    public Single<InfoBean> refreshSelfInfo() {
        return new HttpBuilder("/api/user/info").get(InfoBean.class).map(info -> {
            setSelfInfo(info);
            return info;
        });
    }

    /** Stores the user info (null clears it) and posts SelfInfoChangedEvent. */
    public void setSelfInfo(InfoBean info) {
        SelfInfoProxy.getInstance().setInfo(info);
        getEventBus().post(new SelfInfoChangedEvent(info));
    }
}
