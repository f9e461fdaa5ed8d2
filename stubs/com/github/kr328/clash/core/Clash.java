// Stand-in for the Clash engine core (com.github.kr328.clash.core.Clash), which is not served
// here. Keeps the proxy chosen for each selector group.
package com.github.kr328.clash.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Clash {
    private static final Map<String, String> selected = new ConcurrentHashMap<>();

    private Clash() {
    }

    /** Chooses the proxy {@code name} in selector {@code group}. */
    public static boolean patchSelector(String group, String name) {
        selected.put(group, name);
        return true;
    }

    /** The proxy chosen in selector {@code group}; null before one is chosen. */
    public static String getSelected(String group) {
        return selected.get(group);
    }
}
