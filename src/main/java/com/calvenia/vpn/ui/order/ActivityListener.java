package com.calvenia.vpn.ui.order;

import io.reactivex.functions.Action;

/**
 * Runs when an orders request ends (success, error or dispose): stops the pull-down indicator.
 * The kind is not read here; the shop orders list passes 1.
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
