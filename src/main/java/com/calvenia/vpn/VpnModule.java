package com.calvenia.vpn;

/** The app's module, registered with the DataCenter at start. */
public final class VpnModule {
    public static VpnModule instance;
}
