/*
 * The server list as the screens show it (AppServersBean, built from the list ServersManager loads
 * into ServersProxy) and the server the user chose (kept in MMKV "clash"). Listeners hear, on the
 * main thread, of a new list, a failed load and a new choice; a new list or choice reaches a
 * running VPN through a reload.
 */
package com.calvenia.vpn.manager.clash;

import android.text.TextUtils;
import android.util.Pair;

import com.blankj.utilcode.util.ThreadUtils;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.ServersProxy;
import com.calvenia.datacenter.repository.VPNRepository;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClashServerManager implements ServersProxy.Listener {
    private static final String STORE_ID = "clash";
    private static final String LABEL_KEY = "selected_label";
    private static final String NODE_KEY = "selected_node";

    private static volatile ClashServerManager instance;

    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private AppServersBean appServers;
    /** The stored list appServers was built from. */
    private ServersBean builtFrom;

    private ClashServerManager() {
        builtFrom = ServersProxy.getInstance().servers;
        appServers = AppServersBean.from(builtFrom);
        ServersProxy.getInstance().listeners.add(this);
        VPNRepository.getInstance().getEventBus().register(this);
    }

    public static ClashServerManager getInstance() {
        if (instance == null) {
            synchronized (ClashServerManager.class) {
                if (instance == null) {
                    instance = new ClashServerManager();
                }
            }
        }
        return instance;
    }

    /** The server list (also one stored without notifying, such as a reload's); null before one has loaded. */
    public AppServersBean getAppServers() {
        ServersBean stored = ServersProxy.getInstance().servers;
        if (stored != builtFrom) {
            builtFrom = stored;
            appServers = AppServersBean.from(stored);
        }
        return appServers;
    }

    /**
     * The chosen label and node; null when nothing was chosen or the choice is no longer in the
     * list.
     */
    public Pair<AppServersBean.LabelBean, AppServersBean.LabelBean.FilterBean.NodeBean> getSelectedServer() {
        AppServersBean servers = getAppServers();
        MMKV store = MMKV.mmkvWithID(STORE_ID);
        String labelKey = store.decodeString(LABEL_KEY);
        String nodeName = store.decodeString(NODE_KEY);
        if (servers == null || nodeName == null) {
            return null;
        }
        for (AppServersBean.LabelBean label : servers.labels) {
            if (!TextUtils.equals(label.key, labelKey)) {
                continue;
            }
            for (AppServersBean.LabelBean.FilterBean filter : label.filters) {
                for (AppServersBean.LabelBean.FilterBean.NodeBean node : filter.nodes) {
                    if (TextUtils.equals(node.name, nodeName)) {
                        return new Pair<>(label, node);
                    }
                }
            }
        }
        return null;
    }

    /** Stores the choice, tells the listeners and gives it to a running VPN. */
    public void selectServer(AppServersBean.LabelBean label, AppServersBean.LabelBean.FilterBean.NodeBean node) {
        MMKV store = MMKV.mmkvWithID(STORE_ID);
        store.encode(LABEL_KEY, label.key);
        store.encode(NODE_KEY, node.name);
        ThreadUtils.runOnUiThread(() -> {
            for (Listener listener : listeners) {
                listener.onServerChanged();
            }
        });
        ClashConfigManager.getInstance().reloadIfRunning();
    }

    @Override
    public void onServersChanged(ServersBean servers) {
        AppServersBean built = AppServersBean.from(servers);
        ThreadUtils.runOnUiThread(() -> {
            builtFrom = servers;
            appServers = built;
            for (Listener listener : listeners) {
                listener.onServersChanged();
                listener.onServerChanged();
            }
            ClashConfigManager.getInstance().reloadIfRunning();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServersLoadingStateChanged(ServersLoadingStateChangedEvent event) {
        if (event.state == ServersManager.STATE_FAILED) {
            for (Listener listener : listeners) {
                listener.onServersError();
            }
        }
    }

    /** Each screen implements the methods it needs. */
    public interface Listener {
        /** The chosen server changed. */
        default void onServerChanged() {
        }

        /** A new server list loaded. */
        default void onServersChanged() {
        }

        /** Loading the server list failed. */
        default void onServersError() {
        }
    }

    /** The server list: labels (tabs) holding filters (groups) holding nodes. */
    public static final class AppServersBean {
        public final List<LabelBean> labels = new ArrayList<>();

        static AppServersBean from(ServersBean servers) {
            if (servers == null || servers.getLabels() == null) {
                return null;
            }
            AppServersBean bean = new AppServersBean();
            for (ServersBean.LabelBean label : servers.getLabels()) {
                LabelBean labelBean = new LabelBean(label.getKey(), label.getName(), label.getIcon_url());
                if (label.getFilters() != null) {
                    for (ServersBean.FilterBean filter : label.getFilters()) {
                        LabelBean.FilterBean filterBean = new LabelBean.FilterBean(filter.getName());
                        if (filter.getNodes() != null) {
                            for (ServersBean.NodeBean node : filter.getNodes()) {
                                filterBean.nodes.add(new LabelBean.FilterBean.NodeBean(node.getName(), node.getFlag_url(),
                                        node.getCountry_code(), node.getAccess_level(), node.getProxy()));
                            }
                        }
                        labelBean.filters.add(filterBean);
                    }
                }
                bean.labels.add(labelBean);
            }
            return bean;
        }

        public static final class LabelBean {
            public final String key;
            public final String name;
            public final String iconUrl;
            /** A bundled icon; the list's labels come with icon URLs only, so this stays null. */
            public Integer iconRes;
            public final List<FilterBean> filters = new ArrayList<>();

            public LabelBean(String key, String name, String iconUrl) {
                this.key = key;
                this.name = name;
                this.iconUrl = iconUrl;
            }

            public static final class FilterBean {
                public final String name;
                public final List<NodeBean> nodes = new ArrayList<>();

                public FilterBean(String name) {
                    this.name = name;
                }

                public static final class NodeBean {
                    public final String name;
                    public final String flagUrl;
                    public final String countryCode;
                    /** 0: for VIP users only. */
                    public final int accessLevel;
                    /** The node's Clash proxy entry (type, server, port, ...). */
                    public final Map<String, Object> proxy;

                    public NodeBean(String name, String flagUrl, String countryCode, int accessLevel, Map<String, Object> proxy) {
                        this.name = name;
                        this.flagUrl = flagUrl;
                        this.countryCode = countryCode;
                        this.accessLevel = accessLevel;
                        this.proxy = proxy;
                    }
                }
            }
        }
    }
}
