/*
 * Keeps the server list screen in step with three sources. The constructor registers it with
 * ClashServerManager, ClashNetManager and the repository event bus, and onCleared removes it from
 * all three. List changes and loading events go through loadServers, which picks the label and
 * filter index and passes them to showFilter; showFilter is the one place that builds the chip and
 * row lists. A change of the chosen server only re-runs showFilter, and a delay change patches the
 * rows already shown. tipState and filterIndex copy what was last published, so later calls can
 * read them directly.
 */
package com.calvenia.vpn.ui.serverlist;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.event.ServersLoadingStateChangedEvent;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.manager.clash.ClashNetManager;
import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean;
import com.calvenia.vpn.manager.clash.ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean;
import com.jsdata.phase.app.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * State of the server list screen. The server list of ClashServerManager is shown one label at a
 * time (labelData, picked in the label dialog), the label's filters as chips (filterListData,
 * filterIndexData) and the chosen filter's nodes as rows (serverListData, serverIndexData = the
 * chosen row). Delays come from ClashNetManager. The tip bar follows the list loading:
 * tipState 0 hidden, 1 loading failed (tap reloads), 2 loading, 4 loaded but empty (tap reloads).
 * Choosing a node stores it in ClashServerManager and closes the screen; a VIP-only node asks a
 * user without VIP to buy it instead.
 */
public class ServerListViewModel extends ViewModel
        implements ClashServerManager.Listener, ClashNetManager.Listener {

    public final MutableLiveData<Integer> tipStateData = new MutableLiveData<>();
    public final MutableLiveData<String> tipTextData = new MutableLiveData<>();
    public final MutableLiveData<List<FilterBean>> filterListData = new MutableLiveData<>();
    public final MutableLiveData<Integer> filterIndexData = new MutableLiveData<>();
    public final MutableLiveData<List<ServerBean>> serverListData = new MutableLiveData<>();
    public final MutableLiveData<Integer> serverIndexData = new MutableLiveData<>();
    public final MutableLiveData<List<LabelBean>> labelListData = new MutableLiveData<>();
    public final MutableLiveData<LabelBean> labelData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> testingData = new MutableLiveData<>();
    /**
     * Posted after new delays are written into the shown rows, carrying the whole delay map.
     */
    public final MutableLiveData<Map<String, Long>> delayData = new MutableLiveData<>();
    public final MutableLiveData<String> toastData = new MutableLiveData<>();
    public final MutableLiveData<String> tipDialogData = new MutableLiveData<>();
    public final MutableLiveData<String> confirmDialogData = new MutableLiveData<>();
    /**
     * Set to TRUE once a node is stored as the chosen server.
     */
    public final MutableLiveData<Boolean> finishData = new MutableLiveData<>();

    /**
     * Same value as tipStateData, held as a field so that loadServers can test it.
     */
    public int tipState;
    /**
     * Index of the filter last shown, never negative; showFilter stores it and loadServers(true)
     * starts from it.
     */
    public int filterIndex;

    public ServerListViewModel() {
        ClashServerManager.getInstance().listeners.add(this);
        ClashNetManager.getInstance().listeners.add(this);
        VPNRepository.getInstance().getEventBus().register(this);
        // Starts from the manager's current testing flag; later changes arrive through
        // onTestingChanged.
        testingData.setValue(ClashNetManager.getInstance().testing);
        // Seeding labelData with the chosen server's label makes the loadServers call below open
        // on that label.
        Pair<LabelBean, NodeBean> selected = ClashServerManager.getInstance().getSelectedServer();
        if (selected != null) {
            labelData.setValue(selected.first);
        }
        // Set before loadServers so that loadServers' empty-list check sees the current tipState.
        updateTipState(ServersManager.getInstance().loadingState);
        loadServers(true);
    }

    @Override
    protected void onCleared() {
        ClashServerManager.getInstance().listeners.remove(this);
        ClashNetManager.getInstance().listeners.remove(this);
        VPNRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Rebuilds labels, filters and rows from the current server list. The shown label is kept
     * when it is still in the list (looked up by key), else the chosen server's label, else the
     * first. With keepFilter the chosen filter stays (when the label still has it); otherwise the
     * filter of the chosen server, else the first, is shown.
     */
    public final void loadServers(boolean keepFilter) {
        ClashServerManager.AppServersBean servers = ClashServerManager.getInstance().getAppServers();
        // With no server list there are no labels, hence no label, no chips and no rows.
        List<LabelBean> labels = servers == null ? Collections.<LabelBean>emptyList() : servers.labels;
        labelListData.setValue(labels);
        Pair<LabelBean, NodeBean> selected = ClashServerManager.getInstance().getSelectedServer();

        // Looked up by key, so a label held from an earlier list still matches its entry in a
        // reloaded list.
        LabelBean label = findLabel(labels, labelData.getValue() == null ? null : labelData.getValue().key);
        if (label == null && selected != null) {
            label = findLabel(labels, selected.first.key);
        }
        if (label == null && !labels.isEmpty()) {
            label = labels.get(0);
        }
        // Compared by reference, so a reloaded label with the same key is still published again.
        if (label != labelData.getValue()) {
            labelData.setValue(label);
        }

        // Example: with keepFilter and filterIndex 2, a label with 3 filters keeps index 2. A
        // label with 2 filters, or keepFilter false (index -1), first falls back to 0. It then
        // moves to the first filter whose nodes contain the chosen node, but only when the chosen
        // server belongs to this label.
        int index = keepFilter ? filterIndex : -1;
        if (label != null && (index < 0 || index >= label.filters.size())) {
            index = 0;
            if (selected != null && selected.first.key.equals(label.key)) {
                for (int i = 0; i < label.filters.size(); i++) {
                    if (label.filters.get(i).nodes.contains(selected.second)) {
                        index = i;
                        break;
                    }
                }
            }
        }
        showFilter(label, index);
        // The empty tip is raised only when no other tip shows and loading has finished with no
        // labels. It then stays until a loading event resets the tip through updateTipState.
        if (tipState == 0 && ServersManager.getInstance().loadingState == ServersManager.STATE_LOADED && labels.isEmpty()) {
            setTipState(4, Utils.getApp().getString(R.string.app_server_list_tip_empty));
        }
    }

    /** A filter chip was tapped: its nodes are shown. */
    public final void selectFilter(int index) {
        // An index outside the label's filters clears the chips and rows (see showFilter).
        showFilter(labelData.getValue(), index);
    }

    /** A server row was tapped. */
    public final void selectServer(int position) {
        List<ServerBean> rows = serverListData.getValue();
        LabelBean label = labelData.getValue();
        // Taps on stale or out-of-range rows, or with no label shown, are ignored.
        if (rows == null || label == null || position < 0 || position >= rows.size()) {
            return;
        }
        NodeBean node = rows.get(position).node;
        InfoBean info = SelfInfoProxy.getInstance().info;
        // A node with accessLevel 0 needs valid VIP; missing user info counts as no VIP. The
        // confirm dialog is then raised, nothing is stored and the screen stays open.
        if (node.accessLevel == 0 && (info == null || !info.isVIPValid())) {
            confirmDialogData.setValue(Utils.getApp().getString(R.string.app_server_list_vip_only));
            return;
        }
        ClashServerManager.getInstance().selectServer(label, node);
        finishData.setValue(Boolean.TRUE);
    }

    /**
     * Builds new lists on every call. A null label, or an index outside its filters, publishes
     * empty chips and rows with serverIndex -1. filterIndex is clamped to at least 0, so -1
     * becomes 0.
     */
    private void showFilter(LabelBean label, int index) {
        List<FilterBean> filters = new ArrayList<>();
        List<ServerBean> rows = new ArrayList<>();
        int selectedRow = -1;
        if (label != null && index >= 0 && index < label.filters.size()) {
            for (int i = 0; i < label.filters.size(); i++) {
                filters.add(new FilterBean(label.filters.get(i).name, i == index));
            }
            Pair<LabelBean, NodeBean> selected = ClashServerManager.getInstance().getSelectedServer();
            Map<String, Long> delays = ClashNetManager.getInstance().delays;
            for (NodeBean node : label.filters.get(index).nodes) {
                // A row counts as chosen only when the label keys match and it is the very same
                // node object. If that node appears twice, the later row wins selectedRow.
                boolean isSelected = selected != null && selected.first.key.equals(label.key) && selected.second == node;
                if (isSelected) {
                    selectedRow = rows.size();
                }
                // Row type 0 for group nodes, 1 for all others.
                rows.add(new ServerBean(isGroup(node) ? 0 : 1, node, delayOf(delays, node), isSelected));
            }
        }
        filterIndex = Math.max(index, 0);
        filterListData.setValue(filters);
        filterIndexData.setValue(filterIndex);
        serverListData.setValue(rows);
        serverIndexData.setValue(selectedRow);
    }

    /**
     * True only for these four type strings; a node with no proxy map or any other type is not a
     * group.
     */
    private static boolean isGroup(NodeBean node) {
        Object type = node.proxy == null ? null : node.proxy.get("type");
        return "url-test".equals(type) || "fallback".equals(type) || "load-balance".equals(type) || "select".equals(type);
    }

    /**
     * Delays are keyed by node name, so nodes that share a name share a delay; a node with no
     * entry gets -3.
     */
    private static long delayOf(Map<String, Long> delays, NodeBean node) {
        Long delay = delays.get(node.name);
        return delay == null ? -3L : delay;
    }

    /**
     * A null key, or no label with that key, gives null; with duplicate keys the first match wins.
     */
    private static LabelBean findLabel(List<LabelBean> labels, String key) {
        if (key == null) {
            return null;
        }
        for (LabelBean label : labels) {
            if (key.equals(label.key)) {
                return label;
            }
        }
        return null;
    }

    /**
     * The text is set before the state, so an observer reacting to the state already reads the new
     * text.
     */
    private void setTipState(int state, String text) {
        tipState = state;
        tipTextData.setValue(text);
        tipStateData.setValue(state);
    }

    /**
     * STATE_LOADED and any other state clear the tip (state 0); loadServers may then raise the
     * empty tip.
     */
    private void updateTipState(int loadingState) {
        switch (loadingState) {
            case ServersManager.STATE_LOADING:
                setTipState(2, Utils.getApp().getString(R.string.app_server_list_tip_loading));
                break;
            case ServersManager.STATE_FAILED:
                setTipState(1, Utils.getApp().getString(R.string.app_server_list_tip_failed));
                break;
            default:
                setTipState(0, "");
                break;
        }
    }

    /**
     * Delivered on the main thread, which LiveData.setValue requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServersLoadingStateChanged(ServersLoadingStateChangedEvent event) {
        // Tip first, then a reload that may replace a cleared tip with the empty tip.
        updateTipState(event.state);
        loadServers(true);
    }

    @Override
    public void onServersChanged() {
        loadServers(true);
    }

    @Override
    public void onServerChanged() {
        // Keeps the shown label and filter and rebuilds only the rows, so the chosen-row mark
        // follows the new choice.
        showFilter(labelData.getValue(), filterIndex);
    }

    @Override
    public void onTestingChanged(boolean testing) {
        testingData.setValue(testing);
    }

    /** New delays go into the shown rows in place; the screen then redraws them. */
    @Override
    public void onDelaysChanged() {
        Map<String, Long> delays = ClashNetManager.getInstance().delays;
        List<ServerBean> rows = serverListData.getValue();
        if (rows != null) {
            for (ServerBean row : rows) {
                // Rows are changed in place and serverListData is not set again; delayData below
                // tells observers to redraw.
                row.delay = delayOf(delays, row.node);
            }
        }
        delayData.setValue(delays);
    }

    /** A filter chip: its name and whether it is the one shown. */
    public static class FilterBean {
        public final String name;
        public final boolean selected;

        public FilterBean(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }
    }
}
