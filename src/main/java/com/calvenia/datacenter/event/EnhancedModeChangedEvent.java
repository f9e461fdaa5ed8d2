package com.calvenia.datacenter.event;

/** Posted when the enhanced (access control) mode changed. */
public class EnhancedModeChangedEvent {
    public final String enhancedMode;

    public EnhancedModeChangedEvent(String enhancedMode) {
        this.enhancedMode = enhancedMode;
    }
}
