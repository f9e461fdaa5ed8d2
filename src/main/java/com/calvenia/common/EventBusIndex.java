package com.calvenia.common;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Subscriber index of the common module, in the form EventBus's annotation processor generates
 * (not run in this build): the @Subscribe methods of the module's classes.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX = new HashMap<>();

    static {
        SUBSCRIBER_INDEX.put(com.calvenia.common.services.InstallHelperImpl.class,
                new SimpleSubscriberInfo(com.calvenia.common.services.InstallHelperImpl.class, true, new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("onApiConfigChanged", com.calvenia.datacenter.event.ApiConfigChangedEvent.class, ThreadMode.POSTING),
                }));
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
