package com.calvenia.centralhub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-wide service registry: each service interface maps to the one implementation registered
 * for it. A later registration for the same interface replaces the earlier one.
 */
public final class CentralHub {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private CentralHub() {
    }

    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /** The service registered for {@code type}, or null when none is. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        return (T) services.get(type);
    }

    /** Same as {@link #get(Class)}. */
    public static <T> T getService(Class<T> type) {
        return get(type);
    }
}
