package com.calvenia.datacenter.repository;

import com.calvenia.core.utils.CommonUtil;
import com.calvenia.datacenter.event.EnhancedModeChangedEvent;
import com.calvenia.datacenter.event.RouteChangedEvent;
import com.calvenia.datacenter.event.VPNModeChangedEvent;
import com.calvenia.datacenter.manager.ServersManager;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.datacenter.proxy.beans.AppInfo;
import com.calvenia.vpn.manager.clash.ClashStateManager;

import io.reactivex.internal.functions.Functions;

/**
 * The VPN settings (route, proxy mode, enhanced mode; kept by AppProxy) and the VPN's state. It
 * is AppProxy's listener, so the settings the screens save are announced on its bus:
 * RouteChangedEvent, VPNModeChangedEvent, EnhancedModeChangedEvent, and also
 * ServersLoadingStateChangedEvent, AccountChangedEvent, AccountTimeExpiredEvent,
 * AccountTrafficOverEvent and LotteryInfoChangedEvent.
 */
public final class VPNRepository extends BaseRepository implements AppProxy.Listener {
    private static volatile VPNRepository instance;

    private VPNRepository() {
        AppProxy.getInstance().listener = this;
    }

    public static VPNRepository getInstance() {
        if (instance == null) {
            synchronized (VPNRepository.class) {
                if (instance == null) {
                    instance = new VPNRepository();
                }
            }
        }
        return instance;
    }

    /** The route: 0 overseas, 1 domestic. */
    public static int getRoute() {
        return AppProxy.getInstance().appInfo.getRoute();
    }

    /**
     * Switches the route: stores it, posts RouteChangedEvent and reloads the server list, which
     * differs per route. The current route does nothing.
     */
    public void setRoute(int route) {
        AppProxy proxy = AppProxy.getInstance();
        AppInfo info = proxy.appInfo;
        if (info.getRoute() == route) {
            return;
        }
        info.setRoute(route);
        proxy.save();
        getEventBus().post(new RouteChangedEvent(route));
        ServersManager.getInstance().refreshServers(true);
    }

    /** Disconnects the VPN when it is connected. */
    public void stopVpn() {
        ClashStateManager manager = ClashStateManager.getInstance();
        if (!manager.connected) {
            return;
        }
        manager.disconnect().subscribe(Functions.emptyConsumer(),
                throwable -> CommonUtil.logException("stop vpn failed", throwable));
    }

    @Override
    public void onVpnModeChanged(String mode) {
        getEventBus().post(new VPNModeChangedEvent(mode));
    }

    @Override
    public void onEnhancedModeChanged(String mode) {
        getEventBus().post(new EnhancedModeChangedEvent(mode));
    }
}
