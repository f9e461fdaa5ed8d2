package com.calvenia.vpn.ui;

import io.reactivex.functions.Action;

/**
 * Runs when a list or wallet request ends (success, error or dispose), by kind: 0 balance logs and
 * 3 traffic logs stop the refresh and load-more indicators, 4 the withdraw screen forgets its
 * wallet request, 5 withdraw orders stop the refresh indicator.
 */
final class HideLoadingAction implements Action {
    public final Object target;
    public final int kind;

    HideLoadingAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                BalanceDetailActivity activity = (BalanceDetailActivity) target;
                activity.refreshLayout.finishRefresh();
                activity.refreshLayout.finishLoadMore();
                break;
            }
            case 3: {
                TrafficActivity activity = (TrafficActivity) target;
                activity.refreshLayout.finishRefresh();
                activity.refreshLayout.finishLoadMore();
                break;
            }
            case 4:
                ((WithdrawActivity) target).walletDisposable = null;
                break;
            default:
                ((WithdrawOrderActivity) target).refreshLayout.finishRefresh();
                break;
        }
    }
}
