package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.base.EventDispatcher;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;

/**
 * ServersManager's listener: announces the server list's loading state on the VPN repository's
 * bus (the dispatcher is VPNRepository's).
 */
public class ServersLoadingStateListener {
    public final EventDispatcher dispatcher;

    public ServersLoadingStateListener(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** state: 0 not loaded, 1 loading, 2 loaded, 3 failed. */
    public void onServersLoadingStateChanged(int state) {
        ILogger logger = CentralHub.get(ILogger.class);
        if (logger != null) {
            logger.log("com.calvenia.datacenter.repository.VPNRepository", "onServersLoadingStateChanged: " + state);
        }
        dispatcher.getBus().post(new ServersLoadingStateChangedEvent(state));
    }
}
