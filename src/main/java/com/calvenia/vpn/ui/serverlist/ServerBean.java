package com.calvenia.vpn.ui.serverlist;

import com.calvenia.vpn.manager.clash.ClashServerManager;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the server list: itemType 0 is a group (an automatic choice among nodes, e.g. the
 * fastest one), 1 a server. delay is -2 while testing, -1 failed, -3 without a result, else ms.
 */
public final class ServerBean implements MultiItemEntity {
    public final int itemType;
    public final ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node;
    public long delay;
    public boolean selected;

    public ServerBean(int itemType, ClashServerManager.AppServersBean.LabelBean.FilterBean.NodeBean node, long delay, boolean selected) {
        this.itemType = itemType;
        this.node = node;
        this.delay = delay;
        this.selected = selected;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
