package com.calvenia.vpn.ui;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Pull-down reloads the invite list from page 1; pull-up loads the page after the last one
 * loaded.
 */
final class InviteRefreshListener implements OnRefreshListener, OnLoadMoreListener {
    public final InviteDetailActivity activity;

    InviteRefreshListener(InviteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        activity.loadPage(1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        activity.loadPage(activity.page + 1);
    }
}
