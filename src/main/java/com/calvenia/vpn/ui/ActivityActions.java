package com.calvenia.vpn.ui;

import io.reactivex.functions.Action;

/**
 * Runs when a rebate-log request ends (success, error or dispose): stops the refresh and
 * load-more indicators. The kind is kept for the caller's code; 2 is the rebate list.
 */
final class ActivityActions implements Action {
    public final RebateDetailActivity activity;
    public final int kind;

    ActivityActions(RebateDetailActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.refreshLayout.finishRefresh();
        activity.refreshLayout.finishLoadMore();
    }
}
