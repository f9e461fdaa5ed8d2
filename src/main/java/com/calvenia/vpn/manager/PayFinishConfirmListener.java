/*
 * Listener of the pay-finish dialog: confirm ("paid") refreshes the account from the server, so a
 * paid plan shows at once; cancel only closes it (the dialog closes itself on both buttons).
 */
package com.calvenia.vpn.manager;

import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

public final class PayFinishConfirmListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        AccountManager.getInstance().refresh();
    }
}
