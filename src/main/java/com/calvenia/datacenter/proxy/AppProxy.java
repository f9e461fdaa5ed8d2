/*
 * Loads the two stored app objects once, when the singleton is created, and writes both back on
 * save; the listener field is only held here, and AppProxy itself never calls it.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.proxy.beans.AppConfig;
import com.calvenia.datacenter.proxy.beans.AppInfo;

/**
 * Device-wide app state kept across starts: {@link AppConfig} (consents) and {@link AppInfo}
 * (VPN settings). The listener hears the setting changes the screens make.
 */
public final class AppProxy {
    private static final String CONFIG_KEY = "data_center_app_config";
    private static final String INFO_KEY = "data_center_app_info";
    private static volatile AppProxy instance;

    public interface Listener {
        void onVpnModeChanged(String mode);

        void onEnhancedModeChanged(String mode);
    }

    public AppConfig appConfig;
    public AppInfo appInfo;
    public Listener listener;

    private AppProxy() {
        appConfig = Store.read(CONFIG_KEY, AppConfig.class);
        // When nothing was read, a fresh default object is used, so appConfig and appInfo are not
        // null right after construction.
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
        appInfo = Store.read(INFO_KEY, AppInfo.class);
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
    }

    public static AppProxy getInstance() {
        if (instance == null) {
            synchronized (AppProxy.class) {
                if (instance == null) {
                    instance = new AppProxy();
                }
            }
        }
        return instance;
    }

    /** Stores appConfig and appInfo. */
    public void save() {
        // Both objects are written on every save, whichever one changed; edits to them are kept
        // only once save is called.
        Store.write(CONFIG_KEY, appConfig);
        Store.write(INFO_KEY, appInfo);
    }
}
