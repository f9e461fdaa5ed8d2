/*
 * Asks the user for a configuration address and hands it to a CheckConfigTask. The keyboard opens
 * on the address field, confirm is enabled only while the field has text, and touches outside the
 * dialog do not close it, so the close icon is the way out. On confirm it resets the task's retry
 * state, dismisses the dialogs the task holds, then passes the address to the task's
 * addressConsumer.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.KeyboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.manager.AppHelper;
import com.calvenia.vpn.manager.init.tasks.CheckConfigTask;
import com.calvenia.vpn.manager.init.tasks.ReloadConfigCallback;
import com.jsdata.phase.app.R;

/**
 * 拉取配置
 */
public class ReloadConfigDialog extends BaseDialog implements ThrottleClickListener {

    public interface Listener {

    }

    public static final int DEFAULT_FLAG = 0;

    public ImageView closeView;
    public EditText addressEdit;
    public Button confirmButton;
    /**
     * Gives access to the task that receives the address; while it is null, confirm does nothing.
     */
    public ReloadConfigCallback checkTaskHolder;

    public ReloadConfigDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_reload_config;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);


        closeView = findViewById(R.id.iv_close);
        addressEdit = findViewById(R.id.et_address);
        confirmButton = findViewById(R.id.btn_confirm);

        KeyboardUtils.showSoftInput(addressEdit);

        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit, so the button follows whether the field is empty.
                confirmButton.setEnabled(!AppHelper.isEmpty(addressEdit));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        closeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setCanceledOnTouchOutside(false);
        // Also set once here because the watcher fires only on later edits.
        confirmButton.setEnabled(!AppHelper.isEmpty(addressEdit));
    }

    @Override
    public final void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    @Override
    public final void onThrottleClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.btn_confirm) {
            if (checkTaskHolder != null) {
                String address = AppHelper.getText(addressEdit);
                CheckConfigTask task = checkTaskHolder.task;
                // Clears the task's failure flag and retry count so the new address starts from a
                // fresh attempt.
                task.failed = false;
                task.retryCount = 0;
                AppCompatDialog alertDialog = task.alertDialog;
                // Each dialog reference is cleared before its dismiss, so the task no longer
                // points at a dismissed dialog.
                if (alertDialog != null) {
                    task.alertDialog = null;
                    alertDialog.dismiss();
                }
                AppCompatDialog reloadDialog = task.reloadDialog;
                if (reloadDialog != null) {
                    task.reloadDialog = null;
                    reloadDialog.dismiss();
                }
                // The address is handed over only after the reset, so the task sees the cleared
                // state when it handles it.
                task.addressConsumer.accept(address);
            }
        }
    }
}
