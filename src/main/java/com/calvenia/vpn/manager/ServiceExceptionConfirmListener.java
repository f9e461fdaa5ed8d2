/*
 * Listener of the service-exception dialog: the dialog closes itself on its only button, nothing
 * else is done.
 */
package com.calvenia.vpn.manager;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

public final class ServiceExceptionConfirmListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
    }
}
