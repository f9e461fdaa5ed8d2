package com.calvenia.vpn.ui.main;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Listener of the confirm-only "switching account is not allowed" notice: the dialog closes
 * itself, nothing else happens.
 */
final class SwitchAccountPreventListener implements CommonWhiteDialog.CommonWhiteDialogListener {

    SwitchAccountPreventListener() {
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
    }
}
