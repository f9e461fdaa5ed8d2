// Stand-in for the Clash engine's VPN service (com.github.kr328.clash.service), a device/engine
// that is not rebuilt here. A plain class: start and stop switch its running state, which is what
// the app observes; no traffic is routed.
package com.github.kr328.clash.service;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClashService {
    /** Told whenever the service starts or stops. */
    public interface Listener {
        void onStateChanged(boolean running);
    }

    public static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private static volatile boolean running;
    private static volatile String profile;
    private static volatile String startFailure;

    private ClashService() {
    }

    public static boolean isRunning() {
        return running;
    }

    /** The profile the service runs with; null before its first start. */
    public static String getProfile() {
        return profile;
    }

    /**
     * While set (not null), a start fails with this reason, as the engine's does when it cannot
     * set up the tunnel (the device's part).
     */
    public static void setStartFailure(String reason) {
        startFailure = reason;
    }

    /** Starts the service with the given profile; a running service keeps running. */
    public static void start(Context context, String profile) {
        if (startFailure != null) {
            throw new IllegalStateException(startFailure);
        }
        ClashService.profile = profile;
        if (running) {
            return;
        }
        running = true;
        for (Listener listener : listeners) {
            listener.onStateChanged(true);
        }
    }

    /** Applies a new profile to the running service. */
    public static void reload(String profile) {
        if (!running) {
            throw new IllegalStateException("clash service not running");
        }
        ClashService.profile = profile;
    }

    public static void stop(Context context) {
        if (!running) {
            return;
        }
        running = false;
        for (Listener listener : listeners) {
            listener.onStateChanged(false);
        }
    }
}
