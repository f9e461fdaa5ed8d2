/*
 * Listener of the account-switch notice: the dialog closes itself on its button, nothing else is
 * done.
 */
package com.calvenia.vpn.manager;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

public final class OfficialAccountNoticeListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
    }
}
