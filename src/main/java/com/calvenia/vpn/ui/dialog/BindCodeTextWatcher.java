/*
 * Re-checks the invite code field after every edit and enables the bind button only when
 * AppHelper.isEmpty finds it non-empty.
 */
package com.calvenia.vpn.ui.dialog;

import android.text.Editable;
import android.text.TextWatcher;

import com.calvenia.vpn.manager.AppHelper;

/**
 * Keeps the bind button enabled only while an invite code is entered.
 */
final class BindCodeTextWatcher implements TextWatcher {
    public final BindDialog dialog;

    BindCodeTextWatcher(BindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only afterTextChanged acts, so the button state follows the final text of each edit,
        // including a paste or a clear.
        dialog.bindButton.setEnabled(!AppHelper.isEmpty(dialog.codeInput));
    }
}
