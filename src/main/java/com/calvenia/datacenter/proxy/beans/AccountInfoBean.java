package com.calvenia.datacenter.proxy.beans;

import com.calvenia.datacenter.repository.CommonRepository;

/**
 * The user's entitlement (stored by AccountInfoProxy). billing_type as in ConfigBean;
 * expire_time_v2 is the VIP end in ms (not used when lifelong_vip); transfer_enable is the traffic
 * quota and u/d the traffic uploaded/downloaded, in bytes.
 */
public class AccountInfoBean {
    private int billing_type;
    private long expire_time_v2;
    private long transfer_enable;
    private long u;
    private long d;
    private boolean lifelong_vip;
    /** The server's clock (ms) when this was answered; feeds CommonRepository.getServerTime(). */
    private long server_time;

    public int getBilling_type() {
        return billing_type;
    }

    public long getExpire_time_v2() {
        return expire_time_v2;
    }

    public long getTransfer_enable() {
        return transfer_enable;
    }

    public long getU() {
        return u;
    }

    public long getD() {
        return d;
    }

    public long getServer_time() {
        return server_time;
    }

    /** Traffic used so far (bytes). */
    public long getTotalTraffic() {
        return u + d;
    }

    public boolean isLifelongVip() {
        return lifelong_vip;
    }

    /** Whether the VIP time has not run out (against the server time). */
    public boolean isExpireTimeValid() {
        return isLifelongVip() || expire_time_v2 > CommonRepository.getServerTime();
    }

    /** Whether traffic is left. */
    public boolean isTrafficValid() {
        return getTotalTraffic() < transfer_enable;
    }
}
