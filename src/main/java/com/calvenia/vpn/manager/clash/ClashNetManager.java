/*
 * Tests the delay of the server list's nodes: the time to open a TCP connection to each node's
 * server (5 s at most), 8 nodes at a time. delays holds each node's result by name (-2 while
 * testing, -1 failed, else ms); listeners hear of changes on the main thread.
 */
package com.calvenia.vpn.manager.clash;

import com.blankj.utilcode.util.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClashNetManager {
    /**
     * Both markers are negative while measure returns at least 1 ms, so a value of 1 or more is
     * always a real delay.
     */
    public static final long DELAY_TESTING = -2L;
    public static final long DELAY_FAILED = -1L;
    private static final int TIMEOUT_MS = 5000;

    private static volatile ClashNetManager instance;

    /**
     * Keyed by node name, so nodes sharing a name in different labels or filters share one result.
     */
    public final Map<String, Long> delays = new ConcurrentHashMap<>();
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Changed only on the main thread through setTesting; testDelay reads it to skip a second run.
     */
    public volatile boolean testing;

    private ClashNetManager() {
    }

    public static ClashNetManager getInstance() {
        if (instance == null) {
            synchronized (ClashNetManager.class) {
                if (instance == null) {
                    instance = new ClashNetManager();
                }
            }
        }
        return instance;
    }

    /** Tests every node of the list; a test already running makes this do nothing. */
    public void testDelay() {
        ClashServerManager.AppServersBean servers = ClashServerManager.getInstance().getAppServers();
        if (testing || servers == null) {
            return;
        }
        List<ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> nodes = new ArrayList<>();
        for (ClashServerManager.AppServersBean.LabelBean label : servers.labels) {
            for (ClashServerManager.AppServersBean.LabelBean.FilterBean filter : label.filters) {
                for (ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node : filter.nodes) {
                    // A name already marked DELAY_TESTING is skipped, which drops duplicate names
                    // within this run.
                    if (!delays.containsKey(node.name) || delays.get(node.name) != DELAY_TESTING) {
                        delays.put(node.name, DELAY_TESTING);
                        nodes.add(node);
                    }
                }
            }
        }
        setTesting(true);
        notifyDelays();
        // flatMap with a limit of 8 keeps at most 8 sockets connecting at once on io threads; each
        // delay is stored and announced as it finishes, and an empty node list completes at once,
        // turning testing back off.
        Observable.fromIterable(nodes)
                .flatMap(node -> Single.fromCallable(() -> measure(node)).subscribeOn(Schedulers.io())
                        .doOnSuccess(delay -> {
                            delays.put(node.name, delay);
                            notifyDelays();
                        }).toObservable(), 8)
                .ignoreElements()
                .subscribe(() -> setTesting(false), e -> setTesting(false));
    }

    private static long measure(ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node) {
        // The port must be a Number; a parsed value such as 443.0 is read as 443 by intValue.
        Object server = node.proxy == null ? null : node.proxy.get("server");
        Object port = node.proxy == null ? null : node.proxy.get("port");
        if (server == null || !(port instanceof Number)) {
            return DELAY_FAILED;
        }
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(String.valueOf(server), ((Number) port).intValue()), TIMEOUT_MS);
            // Nanoseconds to whole milliseconds: 120.7 ms gives 120, and a sub-millisecond 0.4 ms
            // would give 0, which is raised to 1.
            return Math.max(1L, (System.nanoTime() - start) / 1_000_000L);
        } catch (Exception e) {
            return DELAY_FAILED;
        }
    }

    private void setTesting(boolean value) {
        // The flag is set inside the main-thread runnable, so listeners reading it in
        // onTestingChanged see the new value.
        ThreadUtils.runOnUiThread(() -> {
            testing = value;
            for (Listener listener : listeners) {
                listener.onTestingChanged(value);
            }
        });
    }

    private void notifyDelays() {
        // Listeners get no node name; they read delays afresh on each call.
        ThreadUtils.runOnUiThread(() -> {
            for (Listener listener : listeners) {
                listener.onDelaysChanged();
            }
        });
    }

    public interface Listener {
        void onTestingChanged(boolean testing);

        void onDelaysChanged();
    }
}
