/*
 * Serves as both the pull-down and pull-up listener of the rebate log list. Each gesture calls the
 * activity's loadRebateLogs with a paging cursor: null asks for the first page.
 */
package com.calvenia.vpn.ui;

import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * Pull-down reloads the first page of rebate logs; pull-up loads the page after the last row shown.
 */
final class RebateRefreshListener implements OnRefreshListener, OnLoadMoreListener {
    public final RebateDetailActivity activity;

    RebateRefreshListener(RebateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        activity.loadRebateLogs(null);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        List<RebateLogsBean.LogBean> data = activity.adapter.getData();
        // Load-more passes the id of the last row in the adapter. When the list is empty there is
        // no last row, so it asks for the first page, just as a refresh does.
        activity.loadRebateLogs(data.isEmpty() ? null : Long.valueOf(data.get(data.size() - 1).getId()));
    }
}
