/*
 * Writes the engine's profile from the app's settings: the proxy mode (rule/global), the DNS
 * enhanced mode (fake-ip, or none = no enhanced DNS), and the nodes of the chosen label in one
 * selector group that all traffic goes through (rule mode sends every connection there too). The
 * chosen node is selected in that group after a start or reload. A mode change while the VPN runs
 * reloads it.
 */
package com.calvenia.vpn.manager.clash;

import android.util.Pair;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.event.VPNModeChangedEvent;
import com.calvenia.datacenter.http.HttpConverter;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.datacenter.repository.VPNRepository;
import com.github.kr328.clash.core.Clash;

import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ClashConfigManager {
    /** The selector group every connection goes through. */
    public static final String GROUP = "PROXY";

    private static volatile ClashConfigManager instance;

    private ClashConfigManager() {
        VPNRepository.getInstance().getEventBus().register(this);
    }

    public static ClashConfigManager getInstance() {
        if (instance == null) {
            synchronized (ClashConfigManager.class) {
                if (instance == null) {
                    instance = new ClashConfigManager();
                }
            }
        }
        return instance;
    }

    /** The profile text (JSON, which the engine reads as YAML). */
    public String buildProfile() {
        AppInfo info = AppProxy.getInstance().appInfo;
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("mode", "global".equals(info.getVpnMode2()) ? "global" : "rule");

        Map<String, Object> dns = new LinkedHashMap<>();
        String enhancedMode = info.getEnhancedMode();
        boolean enhanced = enhancedMode != null && !"none".equals(enhancedMode);
        dns.put("enable", enhanced);
        if (enhanced) {
            dns.put("enhanced-mode", enhancedMode);
        }
        profile.put("dns", dns);

        List<Map<String, Object>> proxies = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node : selectedLabelNodes()) {
            if (node.proxy == null || names.contains(node.name)) {
                continue;
            }
            Map<String, Object> proxy = new LinkedHashMap<>(node.proxy);
            proxy.put("name", node.name);
            proxies.add(proxy);
            names.add(node.name);
        }
        profile.put("proxies", proxies);

        Map<String, Object> group = new LinkedHashMap<>();
        group.put("name", GROUP);
        group.put("type", "select");
        group.put("proxies", names.isEmpty() ? Collections.singletonList("DIRECT") : names);
        profile.put("proxy-groups", Collections.singletonList(group));
        profile.put("rules", Collections.singletonList("MATCH," + GROUP));
        return HttpConverter.GSON.toJson(profile);
    }

    /** Selects the chosen node in the group of the running engine. */
    public void applySelection() {
        Pair<ClashServerManager.AppServersBean.LabelBean, ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> selected =
                ClashServerManager.getInstance().getSelectedServer();
        if (selected != null) {
            Clash.patchSelector(GROUP, selected.second.name);
        }
    }

    /** The nodes of the chosen label, or of the first label when none is chosen. */
    private List<ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> selectedLabelNodes() {
        List<ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> nodes = new ArrayList<>();
        ClashServerManager manager = ClashServerManager.getInstance();
        ClashServerManager.AppServersBean servers = manager.getAppServers();
        if (servers == null || servers.labels.isEmpty()) {
            return nodes;
        }
        Pair<ClashServerManager.AppServersBean.LabelBean, ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean> selected =
                manager.getSelectedServer();
        ClashServerManager.AppServersBean.LabelBean label = selected != null ? selected.first : servers.labels.get(0);
        for (ClashServerManager.AppServersBean.LabelBean.FilterBean filter : label.filters) {
            nodes.addAll(filter.nodes);
        }
        return nodes;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnModeChanged(VPNModeChangedEvent event) {
        reloadIfRunning();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnhancedModeChanged(EnhancedModeChangedEvent event) {
        reloadIfRunning();
    }

    /** Gives a running engine the current profile. */
    void reloadIfRunning() {
        ClashStateManager state = ClashStateManager.getInstance();
        if (state.running) {
            state.reload().subscribeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(),
                    e -> CentralHub.get(ILogger.class).log("ClashConfigManager", "reload failed: " + e));
        }
    }
}
