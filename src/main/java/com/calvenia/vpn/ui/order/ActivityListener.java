package com.calvenia.vpn.ui.order;

import io.reactivex.functions.Action;

/**
 * Runs when an orders request ends (success, error or dispose): stops the pull-down indicator.
 * The kind is kept for the caller's code; 1 is the shop orders list.
 */
final class ActivityListener implements Action {
    public final NormalOrderFragment fragment;
    public final int kind;

    ActivityListener(NormalOrderFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        fragment.refreshLayout.finishRefresh();
    }
}
