package com.calvenia.datacenter;

import java.util.ArrayList;
import java.util.List;

/** Entry point of the data layer; keeps the app modules registered at start-up. */
public final class DataCenter {
    private static volatile DataCenter instance;

    public final List<Object> modules = new ArrayList<>();

    private DataCenter() {
    }

    public static DataCenter getInstance() {
        if (instance == null) {
            synchronized (DataCenter.class) {
                if (instance == null) {
                    instance = new DataCenter();
                }
            }
        }
        return instance;
    }

    public void registerModules(List<?> list) {
        modules.addAll(list);
    }
}
