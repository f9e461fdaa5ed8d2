/*
 * Confirms account cancellation behind a countdown. The confirm CountdownButton is given a total
 * of 8 and starts disabled each time the dialog is shown. onStart resets and restarts the
 * countdown on every show, onStop cancels it, and both buttons only report to the listener.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.view.countdowntext.CountdownButton;
import com.calvenia.uikit.view.countdowntext.CountdownTextHelper;
import com.jsdata.phase.app.R;

public class CancelAccountDialog extends BaseDialog implements ThrottleClickListener {
    public CancelAccountDialog(Activity context) {
        super(context);
    }

    public Button cancelButton;
    public CountdownButton countdownButton;
    public Listener listener;

    @Override
    public int getLayoutId() {
        return R.layout.app_dialog_cancel_account;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        cancelButton = findViewById(R.id.btn_cancel);
        countdownButton = findViewById(R.id.cbtn_confirm);

        cancelButton.setOnClickListener(this);
        countdownButton.setOnClickListener(this);
        // Must be set before onStart runs, since onStart copies totalTime into remainTime.
        countdownButton.setTotalTime(8);
    }

    @Override
    public void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();

        // Neither button dismisses the dialog; that is left to the listener.
        if (id == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancelClick(this);
            }
        } else if (id == R.id.cbtn_confirm) {
            if (listener != null) {
                listener.onConfirmClick(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // reset the button, then restart the countdown from the total time
        CountdownTextHelper helper = countdownButton.helper;
        TextView textView = helper.textView;
        textView.setText(helper.defaultText);
        // Pending callbacks are removed first, so a restart never leaves two countdown runnables
        // posted on the view.
        textView.setEnabled(true);
        textView.removeCallbacks(helper);
        textView.setEnabled(false);
        // Every start counts from the full total of 8, never from where a previous show stopped.
        helper.remainTime = helper.totalTime;
        // The helper is posted as a Runnable on the text view to run the countdown.
        textView.post(helper);
    }

    @Override
    public void onStop() {
        super.onStop();

        CountdownTextHelper helper = countdownButton.helper;
        TextView textView = helper.textView;
        // Restores the default text, re-enables the button and unschedules the helper, so no ticks
        // run while the dialog is stopped.
        textView.setText(helper.defaultText);
        textView.setEnabled(true);
        textView.removeCallbacks(helper);
    }

    public interface Listener {
        void onCancelClick(CancelAccountDialog dialog);

        void onConfirmClick(CancelAccountDialog dialog);
    }
}
