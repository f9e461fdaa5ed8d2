/*
 * Shows a text message with a confirm button. The constructor's content string fills the rule text
 * view, and the button gets a DialogConfirmClickListener bound to this dialog. Touches outside the
 * window do not cancel it.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.ui.invite.controller.DialogClickHandler;
import com.jsdata.phase.app.R;

public class LotteryNotDuringDialog extends BaseDialog {
    public TextView ruleContentView;
    public Button confirmButton;
    /**
     * This class never assigns this field.
     */
    public DialogClickHandler clickHandler;

    public final String content;

    public LotteryNotDuringDialog(FragmentActivity activity,
                                  String content) {
        super(activity);
        this.content = content;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_lottery_not_during;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        ruleContentView = findViewById(R.id.tv_rule_content);
        confirmButton = findViewById(R.id.btn_confirm);

        ruleContentView.setText(content);

        // This dialog passes 1 where LotteryCompletedDialog passes 0, so the shared listener can
        // tell the two apart.
        confirmButton.setOnClickListener(new DialogConfirmClickListener(this, 1));
        setCanceledOnTouchOutside(false);
    }

    public interface Listener {
    }
}
