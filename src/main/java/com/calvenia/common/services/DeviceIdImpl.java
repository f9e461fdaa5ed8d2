package com.calvenia.common.services;

import com.calvenia.centralhub.services.IDeviceId;
import com.tencent.mmkv.MMKV;

import java.util.UUID;

public final class DeviceIdImpl implements IDeviceId {
    public static DeviceIdImpl instance;

    private static final String KEY = "device_id";

    /** A random id made on first use and kept in the "app" MMKV store. */
    @Override
    public synchronized String getDeviceId() {
        MMKV store = MMKV.mmkvWithID("app");
        String id = store.decodeString(KEY);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            store.encode(KEY, id);
        }
        return id;
    }
}
