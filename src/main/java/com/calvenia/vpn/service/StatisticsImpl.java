package com.calvenia.vpn.service;

import com.calvenia.centralhub.services.IStatistics;
import com.calvenia.vpn.manager.clash.ClashStateManager;
import com.tencent.mmkv.MMKV;

/**
 * Counts the app's VPN connections in the "app" store: {@code connect_count} and the time of the
 * last connection, {@code last_connect_time}.
 */
public final class StatisticsImpl implements IStatistics, ClashStateManager.Listener {
    public static StatisticsImpl instance;

    public MMKV appData;

    @Override
    public void onStateReset() {
    }

    @Override
    public void onConnectStateChanged(boolean connected) {
        if (!connected) {
            return;
        }
        appData.encode("connect_count", appData.decodeInt("connect_count", 0) + 1);
        appData.encode("last_connect_time", System.currentTimeMillis());
    }
}
