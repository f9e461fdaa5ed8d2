package com.calvenia.datacenter.utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

/**
 * The one builder every repository bus is built from, so the subscriber indexes added to it at
 * start-up (VPNProvider) serve all buses.
 */
public final class EventBusUtil {
    public static final EventBusBuilder builder = EventBus.builder();

    private EventBusUtil() {
    }
}
