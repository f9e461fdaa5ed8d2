/*
 * Writes the engine service's starts and stops to the app log (ILogger, tag "Clash").
 */
package com.calvenia.vpn.manager.clash;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.github.kr328.clash.service.ClashService;

/**
 * Logging starts only once getInstance has been called, since the constructor is what joins
 * ClashService.listeners.
 */
public final class ClashLogManager implements ClashService.Listener {
    private static volatile ClashLogManager instance;

    private ClashLogManager() {
        ClashService.listeners.add(this);
    }

    public static ClashLogManager getInstance() {
        // Double-checked locking on the volatile field keeps the constructor to one run, so the
        // listener is added only once.
        if (instance == null) {
            synchronized (ClashLogManager.class) {
                if (instance == null) {
                    instance = new ClashLogManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onStateChanged(boolean running) {
        ILogger logger = CentralHub.get(ILogger.class);
        // With no ILogger registered in CentralHub the state change is dropped.
        if (logger != null) {
            logger.log("Clash", running ? "service started" : "service stopped");
        }
    }
}
