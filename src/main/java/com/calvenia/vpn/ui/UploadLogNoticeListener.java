package com.calvenia.vpn.ui;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Listener of the "log uploaded" notice: its confirm button is labelled service and opens the
 * customer service page; the other button only closes the dialog.
 */
final class UploadLogNoticeListener implements CommonWhiteDialog.CommonWhiteDialogListener {

    UploadLogNoticeListener() {
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        RouterImpl.getInstance().openService();
    }
}
