package com.calvenia.datacenter.manager;

import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.event.LoginEvent;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.hall.beans.ServersBean;
import com.calvenia.datacenter.repository.ServersLoadingStateListener;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.manager.UpgradeAndServersCallback;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loads the server list of the current route into ServersProxy (UpgradeAndServersCallback does
 * the storing). loadingState: 0 not loaded, 1 loading, 2 loaded, 3 failed; each change goes to
 * the listener, which posts ServersLoadingStateChangedEvent on the VPN repository's bus. The list
 * is loaded again on login (node access depends on the user). Used on the main thread.
 */
public final class ServersManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = 3;

    private static volatile ServersManager instance;

    /** SystemClock.elapsedRealtime() of the last successful load; 0 before one. */
    public long lastLoadTime;
    public int loadingState = STATE_NONE;
    public ServersLoadingStateListener listener;

    private Disposable loadDisposable;

    private ServersManager() {
        listener = new ServersLoadingStateListener(VPNRepository.getInstance().dispatcher);
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    public static ServersManager getInstance() {
        if (instance == null) {
            synchronized (ServersManager.class) {
                if (instance == null) {
                    instance = new ServersManager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the list again; a load still running is dropped. With {@code notify} the new list is
     * announced to ServersProxy's listeners.
     */
    public void refreshServers(boolean notify) {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        setLoadingState(STATE_LOADING);
        HashMap<String, Object> params = new HashMap<>();
        params.put("route", VPNRepository.getRoute());
        HttpBuilder builder = new HttpBuilder("/api/hall/servers");
        builder.params = params;
        loadDisposable = builder.get(ServersBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UpgradeAndServersCallback(this, notify, 4), throwable -> {
                    CommonUtil.logException("load servers failed", throwable);
                    setLoadingState(STATE_FAILED);
                });
    }

    private void setLoadingState(int state) {
        if (loadingState == state) {
            return;
        }
        loadingState = state;
        if (listener != null) {
            listener.onServersLoadingStateChanged(state);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        refreshServers(true);
    }
}
