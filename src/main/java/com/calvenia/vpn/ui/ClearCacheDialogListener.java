package com.calvenia.vpn.ui;

import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Listener of the confirm-only "cache cleared" notice; the dialog closes itself.
 */
final class ClearCacheDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {

    ClearCacheDialogListener() {
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
    }
}
