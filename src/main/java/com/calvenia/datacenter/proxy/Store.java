/*
 * Reads and writes values as JSON strings in one MMKV store through the shared Gson. A missing,
 * empty or unparseable entry reads as null, and writing null deletes the key.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.HttpConverter;
import com.tencent.mmkv.MMKV;

/** Keeps the proxies' state as JSON in the "data_center" MMKV store. */
final class Store {
    static final String ID = "data_center";

    private Store() {
    }

    static <T> T read(String key, Class<T> clazz) {
        String json = MMKV.mmkvWithID(ID).decodeString(key);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return HttpConverter.GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void write(String key, Object value) {
        if (value == null) {
            MMKV.mmkvWithID(ID).removeValueForKey(key);
        } else {
            MMKV.mmkvWithID(ID).encode(key, HttpConverter.GSON.toJson(value));
        }
    }
}
