/*
 * Connects the balance-log screen's refresh layout to its loader: both gestures call loadLogs,
 * which takes the id of the last row as a cursor, with null meaning the first page.
 */
package com.calvenia.vpn.ui;

import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * Pull-down reloads the first page of balance logs; pull-up loads the page after the last row
 * shown.
 */
final class BalanceRefreshListener implements OnRefreshListener, OnLoadMoreListener {
    public final BalanceDetailActivity activity;

    BalanceRefreshListener(BalanceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        activity.loadLogs(null);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        List<LogsBean.LogBean> data = activity.adapter.getData();
        // An empty list has no last row, so load-more falls back to null and fetches the first
        // page; rows ending with id 57 ask for the logs after 57.
        activity.loadLogs(data.isEmpty() ? null : Long.valueOf(data.get(data.size() - 1).getId()));
    }
}
