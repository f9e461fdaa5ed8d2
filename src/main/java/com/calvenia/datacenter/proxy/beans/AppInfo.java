package com.calvenia.datacenter.proxy.beans;

/**
 * VPN settings (stored by AppProxy): the proxy mode ("rule" or "global") and the enhanced mode
 * ("fake-ip" or "none").
 */
public class AppInfo {
    private String vpn_mode2 = "rule";
    private String enhanced_mode = "fake-ip";
    /** The route: 0 overseas, 1 domestic (VPNRepository). */
    private int route;

    public String getVpnMode2() {
        return vpn_mode2;
    }

    public void setVpnMode2(String vpnMode2) {
        this.vpn_mode2 = vpnMode2;
    }

    public String getEnhancedMode() {
        return enhanced_mode;
    }

    public void setEnhancedMode(String enhancedMode) {
        this.enhanced_mode = enhancedMode;
    }

    public int getRoute() {
        return route;
    }

    public void setRoute(int route) {
        this.route = route;
    }
}
