package com.calvenia.vpn.ui.main;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.exceptions.ApiException;
import com.calvenia.datacenter.http.modules.base.hall.activity.lottery.beans.StartBean;
import com.calvenia.vpn.ui.dialog.LotteryCompletedDialog;
import com.calvenia.vpn.ui.dialog.LotteryNotDuringDialog;
import com.calvenia.vpn.ui.dialog.LotterySuccessDialog;

import io.reactivex.functions.Consumer;

/**
 * Result of a lottery draw started from the home page. Kind 3 gets the draw: state 0 shows the
 * prize with its rule, 1 tells that every prize is drawn, 2 that the lottery is not running (both
 * with the server's text). Kind 4 gets the error and toasts it; a cancelled request (ApiException
 * code -1) stays silent.
 */
final class HomeFragmentConsumer implements Consumer {
    public final HomeFragment fragment;
    public final int kind;

    HomeFragmentConsumer(HomeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        if (kind == 3) {
            StartBean bean = (StartBean) o;
            switch (bean.getState()) {
                case 0:
                    new LotterySuccessDialog(fragment.requireActivity(), bean.getPrize(), bean.getRule()).show();
                    break;
                case 1:
                    new LotteryCompletedDialog(fragment.requireActivity(), bean.getText()).show();
                    break;
                default:
                    new LotteryNotDuringDialog(fragment.requireActivity(), bean.getText()).show();
                    break;
            }
        } else {
            Throwable throwable = (Throwable) o;
            if (throwable instanceof ApiException && ((ApiException) throwable).code == -1) {
                return;
            }
            CentralHub.get(IToast.class).showError(throwable);
        }
    }
}
