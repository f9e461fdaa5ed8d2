package com.calvenia.datacenter.event;

/** Posted when the proxy mode (rule/global) changed. */
public class VPNModeChangedEvent {
    public final String mode;

    public VPNModeChangedEvent(String mode) {
        this.mode = mode;
    }
}
