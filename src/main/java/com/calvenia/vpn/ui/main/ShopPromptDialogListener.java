package com.calvenia.vpn.ui.main;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

/**
 * Listener of the "cannot connect" dialog (membership expired or traffic used up): its confirm
 * button is labelled shop and opens the shop.
 */
final class ShopPromptDialogListener implements CommonWhiteDialog.CommonWhiteDialogListener {

    ShopPromptDialogListener() {
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        RouterImpl.getInstance().openShop();
    }
}
