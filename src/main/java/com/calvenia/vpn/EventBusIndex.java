/*
 * Maps each subscriber class to its @Subscribe methods so EventBus can find them without scanning
 * by reflection. The static block fills one map when the class loads, and getSubscriberInfo is a
 * plain lookup by exact class. Every entry passes true for checking superclasses and asks for
 * delivery on ThreadMode.MAIN.
 */
package com.calvenia.vpn;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Subscriber index of the app module: the @Subscribe methods of its public classes, in the form
 * EventBus's annotation processor generates (that processor is not run in this build, so the
 * table is kept by hand). A class missing here is looked up by reflection.
 */
public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Written only during class initialization and read-only afterwards; initialization finishes
     * before any other thread can read the map, so lookups need no locking.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX = new HashMap<>();

    static {
        // EventBus looks up each method by its name and event class when the subscriber registers.
        // So each pair here must match a method declared in that class exactly: renaming it or
        // changing its parameter type without changing this line makes registration fail.
        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.VPNProvider.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLogin", com.calvenia.datacenter.event.LoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLogout", com.calvenia.datacenter.event.LogoutEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPrivacyAgreed", com.calvenia.datacenter.event.PrivacyAgreedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.manager.BuyVipActivityManager.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLogin", com.calvenia.datacenter.event.LoginEvent.class, ThreadMode.MAIN),
        }));

        // Upgrade dialog logic reacts only to server configuration changes.
        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.manager.UpgradeDialogManager.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onServerConfigChanged", com.calvenia.datacenter.event.ServerConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        // This class's method is onVpnModeChanged, while HomeFragment's for the same
        // VPNModeChangedEvent is onVPNModeChanged; each name must match its own class's spelling.
        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.manager.clash.ClashConfigManager.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onVpnModeChanged", com.calvenia.datacenter.event.VPNModeChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEnhancedModeChanged", com.calvenia.datacenter.event.EnhancedModeChangedEvent.class, ThreadMode.MAIN),
        }));

        // ClashServerManager and ServerListViewModel both take ServersLoadingStateChangedEvent, so
        // one post reaches both when both are registered.
        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.manager.clash.ClashServerManager.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onServersLoadingStateChanged", com.calvenia.datacenter.event.ServersLoadingStateChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.ui.AboutActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onServerConfigChanged", com.calvenia.datacenter.event.ServerConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        // AccountActivity takes seven events, covering login state, account, traffic, expiry,
        // profile and API configuration.
        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.ui.AccountActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLogin", com.calvenia.datacenter.event.LoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLogout", com.calvenia.datacenter.event.LogoutEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountChanged", com.calvenia.datacenter.event.AccountChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountTrafficOver", com.calvenia.datacenter.event.AccountTrafficOverEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountTimeExpired", com.calvenia.datacenter.event.AccountTimeExpiredEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSelfInfoChanged", com.calvenia.datacenter.event.SelfInfoChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onApiConfigChanged", com.calvenia.datacenter.event.ApiConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.ui.SettingActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onApiConfigChanged", com.calvenia.datacenter.event.ApiConfigChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEnhancedModeChanged", com.calvenia.datacenter.event.EnhancedModeChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.ui.dialog.RouteDialog.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onApiConfigChanged", com.calvenia.datacenter.event.ApiConfigChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRouteChanged", com.calvenia.datacenter.event.RouteChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.ui.login.LoginActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onApiConfigChanged", com.calvenia.datacenter.event.ApiConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        // HomeFragment has the largest set, eleven methods; adding a subscriber method to it means
        // adding a line here with the same name and event class.
        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.ui.main.HomeFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onVPNModeChanged", com.calvenia.datacenter.event.VPNModeChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountChanged", com.calvenia.datacenter.event.AccountChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLogin", com.calvenia.datacenter.event.LoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLogout", com.calvenia.datacenter.event.LogoutEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onApiConfigChanged", com.calvenia.datacenter.event.ApiConfigChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRouteChanged", com.calvenia.datacenter.event.RouteChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onServerConfigChanged", com.calvenia.datacenter.event.ServerConfigChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountTrafficOver", com.calvenia.datacenter.event.AccountTrafficOverEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountTimeExpired", com.calvenia.datacenter.event.AccountTimeExpiredEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessageUnreadNumChanged", com.calvenia.datacenter.event.MessageUnreadNumChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLotteryInfoChanged", com.calvenia.datacenter.event.LotteryInfoChangedEvent.class, ThreadMode.MAIN),
        }));

        // The four methods listed for MineFragment; a new @Subscribe method needs its own line
        // here.
        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.ui.main.MineFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMessageUnreadNumChanged", com.calvenia.datacenter.event.MessageUnreadNumChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSelfInfoChanged", com.calvenia.datacenter.event.SelfInfoChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onAccountChanged", com.calvenia.datacenter.event.AccountChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onApiConfigChanged", com.calvenia.datacenter.event.ApiConfigChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.ui.serverlist.ServerListViewModel.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onServersLoadingStateChanged", com.calvenia.datacenter.event.ServersLoadingStateChangedEvent.class, ThreadMode.MAIN),
        }));

        // Besides login and logout, ShopFragment is the only subscriber listed for
        // PaySuccessEvent.
        putIndex(new SimpleSubscriberInfo(com.calvenia.vpn.ui.shop.ShopFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLogin", com.calvenia.datacenter.event.LoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onLogout", com.calvenia.datacenter.event.LogoutEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onPaySuccess", com.calvenia.datacenter.event.PaySuccessEvent.class, ThreadMode.MAIN),
        }));
    }

    /**
     * Keyed by the info's class, so a second entry for the same class would replace the first; all
     * methods of one class must go into one SimpleSubscriberInfo.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns null for any class not put above, including subclasses of listed classes, since the
     * key must be the exact class.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
