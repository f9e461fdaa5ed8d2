package com.calvenia.vpn.ui;

import io.reactivex.functions.Action;

/**
 * Runs when an invite-list request ends (success, error or dispose): stops the refresh and
 * load-more indicators. The kind is kept for the caller's code; 1 is the invite list.
 */
final class FinallyAction implements Action {
    public final InviteDetailActivity activity;
    public final int kind;

    FinallyAction(InviteDetailActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.refreshLayout.finishRefresh();
        activity.refreshLayout.finishLoadMore();
    }
}
