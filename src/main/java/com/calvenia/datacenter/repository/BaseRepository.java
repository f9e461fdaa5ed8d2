package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.base.EventDispatcher;

import org.greenrobot.eventbus.EventBus;

/**
 * A repository with its own event bus. Each repository's dispatcher builds a separate EventBus, so
 * one subscriber (a screen) can register on several repositories at once.
 */
public abstract class BaseRepository {
    public final EventDispatcher dispatcher = new EventDispatcher();

    public EventBus getEventBus() {
        return dispatcher.getBus();
    }
}
