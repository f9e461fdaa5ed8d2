package com.calvenia.vpn.ui.main;

import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Listener of the route-change confirm dialog: confirm switches to the route the dialog asked
 * about (0 overseas, 1 domestic); cancel keeps the current one.
 */
final class RouteChangeDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final int route;

    RouteChangeDialogListener(int route) {
        this.route = route;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        VPNRepository.getInstance().setRoute(route);
    }
}
