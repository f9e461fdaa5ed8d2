package com.calvenia.vpn.ui.serverlist;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

/**
 * Clicks of the server list screen, by kind: 0 a server row (choose it), 2 a filter chip (show
 * its servers), 1 the label dialog's receiver (the dialog hands the picked label to the owner's
 * view model; see DialogActionHandler).
 */
public final class ServerListListener implements OnItemClickListener {
    public final ServerListActivity owner;
    public final int kind;

    public ServerListListener(ServerListActivity owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (kind == 0) {
            owner.mViewModel.selectServer(position);
        } else if (kind == 2) {
            owner.mViewModel.selectFilter(position);
        }
    }
}
