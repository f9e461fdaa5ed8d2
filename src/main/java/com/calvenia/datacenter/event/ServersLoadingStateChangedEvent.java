package com.calvenia.datacenter.event;

/** Posted when the server list loading state changed (2 = loaded). */
public class ServersLoadingStateChangedEvent {
    public final int state;

    public ServersLoadingStateChangedEvent(int state) {
        this.state = state;
    }
}
