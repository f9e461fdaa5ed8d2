package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.proxy.beans.UserSettingInfo;

/**
 * Per-user settings. {@code key} names the user whose settings are loaded (set by
 * {@link #load(String)} after login, null when logged out); {@code save(key)} stores them.
 */
public final class UserSettingInfoProxy {
    private static final String KEY_PREFIX = "data_center_user_setting_";
    private static volatile UserSettingInfoProxy instance;

    public String key;
    public UserSettingInfo info;

    private UserSettingInfoProxy() {
    }

    public static UserSettingInfoProxy getInstance() {
        if (instance == null) {
            synchronized (UserSettingInfoProxy.class) {
                if (instance == null) {
                    instance = new UserSettingInfoProxy();
                }
            }
        }
        return instance;
    }

    /** Loads the settings of the user {@code key} (fresh ones when none are stored); null clears. */
    public void load(String key) {
        this.key = key;
        if (key == null) {
            info = null;
            return;
        }
        info = Store.read(KEY_PREFIX + key, UserSettingInfo.class);
        if (info == null) {
            info = new UserSettingInfo();
        }
    }

    public void save(String key) {
        Store.write(KEY_PREFIX + key, info);
    }
}
