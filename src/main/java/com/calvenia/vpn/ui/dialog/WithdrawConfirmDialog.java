/*
 * Shows a withdrawal amount and destination address for confirmation before the withdrawal goes
 * ahead. Cancel and confirm are wired to DialogClickListener with codes 0 and 1. The Listener
 * field gives callers onCancel and onConfirm hooks that receive this dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.calvenia.core.utils.StringUtil;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.ui.WithdrawActivity;
import com.jsdata.phase.app.R;

public class WithdrawConfirmDialog extends BaseDialog {

    public interface Listener {

        void onCancel(WithdrawConfirmDialog dialog);

        void onConfirm(WithdrawConfirmDialog dialog);
    }


    public final double amount;
    public final String address;

    public TextView amountView;
    public TextView addressView;
    public Button cancelButton;
    public Button confirmButton;

    public WithdrawConfirmDialog.Listener listener;

    public WithdrawConfirmDialog(final WithdrawActivity activity, final double amount, final String address) {
        super(activity);
        this.amount = amount;
        this.address = address;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_withdraw_confirm;
    }

    @Override
    public final void initView(final Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        amountView = findViewById(R.id.tv_amount);
        addressView = findViewById(R.id.tv_address);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);

        // The amount is formatted by StringUtil.formatNumber with a first argument of 6, and the
        // address is shown as given.
        amountView.setText(StringUtil.formatNumber(6, amount));
        addressView.setText(address);

        // The two buttons share one listener class and differ only by the code: 0 for cancel, 1
        // for confirm.
        cancelButton.setOnClickListener(new DialogClickListener(this, 0));
        confirmButton.setOnClickListener(new DialogClickListener(this, 1));

    }

}
