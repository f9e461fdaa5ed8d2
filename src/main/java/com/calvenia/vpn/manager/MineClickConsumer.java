/*
 * Builds the buy-VIP promotion dialog from the promotion's rules and handles its buttons: close
 * dismisses it, confirm dismisses it and opens the shop.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;

import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.BuyVipActivityDialog;

import java.util.LinkedList;

public final class MineClickConsumer implements DialogManager.DialogBuilder, BuyVipActivityDialog.Listener {
    public final BuyVipActivityManager manager;

    /** The rules (repository BuyVipActivityBean.ContentBean). */
    public final LinkedList configs;

    public MineClickConsumer(BuyVipActivityManager manager, LinkedList configs) {
        this.manager = manager;
        this.configs = configs;
    }

    @Override
    public Dialog createDialog(Activity activity) {
        BuyVipActivityDialog dialog = new BuyVipActivityDialog(activity, configs);
        dialog.listener = this;
        return dialog;
    }

    @Override
    public void onClose(BuyVipActivityDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(BuyVipActivityDialog dialog) {
        dialog.dismiss();
        RouterImpl.getInstance().openShop();
    }
}
