/*
 * Keeps the last server list in memory and in Store, loaded once when the single instance is first
 * built. setServers replaces the list and writes it. Only when asked does it then call each
 * registered listener on the caller's thread with the new list.
 */
package com.calvenia.datacenter.proxy;

import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;

import java.util.concurrent.CopyOnWriteArrayList;

/** The last server list loaded, kept across starts; listeners hear of new lists. */
public final class ServersProxy {
    private static final String KEY = "data_center_servers";
    private static volatile ServersProxy instance;

    public interface Listener {
        void onServersChanged(ServersBean servers);
    }

    public ServersBean servers;
    /**
     * Copy-on-write, so listeners can be added or removed while setServers is looping. Each loop
     * runs over a snapshot and never throws ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    private ServersProxy() {
        servers = Store.read(KEY, ServersBean.class);
    }

    public static ServersProxy getInstance() {
        if (instance == null) {
            synchronized (ServersProxy.class) {
                if (instance == null) {
                    instance = new ServersProxy();
                }
            }
        }
        return instance;
    }

    /** Stores the list; with {@code notify} the listeners are told. */
    public void setServers(ServersBean servers, boolean notify) {
        this.servers = servers;
        Store.write(KEY, servers);
        if (notify) {
            for (Listener listener : listeners) {
                listener.onServersChanged(servers);
            }
        }
    }
}
