/*
 * Gives the app the engine's service settings store (access control mode and packages); the VPN
 * service reads the same store when it starts or reloads.
 */
package com.calvenia.vpn.manager.clash;

import com.blankj.utilcode.util.Utils;
import com.github.kr328.clash.service.store.ServiceStore;

public final class ClashSettingManager {
    /** Created on first use by whoever needs it (VPNProvider, the settings screen). */
    public static ClashSettingManager instance;

    public final ServiceStore serviceStore;

    public ClashSettingManager() {
        serviceStore = new ServiceStore(Utils.getApp());
    }
}
