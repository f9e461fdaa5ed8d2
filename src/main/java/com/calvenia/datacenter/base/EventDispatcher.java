package com.calvenia.datacenter.base;

import com.calvenia.datacenter.utils.EventBusUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Owns one EventBus instance (each repository has its own, so one subscriber can register on
 * several of them). The bus is built on first use from {@link EventBusUtil#builder}.
 */
public class EventDispatcher {
    private volatile EventBus bus;

    public EventBus getBus() {
        if (bus == null) {
            synchronized (this) {
                if (bus == null) {
                    bus = EventBusUtil.builder.build();
                }
            }
        }
        return bus;
    }
}
