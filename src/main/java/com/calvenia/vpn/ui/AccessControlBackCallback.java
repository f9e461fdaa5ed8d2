package com.calvenia.vpn.ui;

import androidx.activity.OnBackPressedCallback;

/**
 * Back confirms the picked apps, like the title bar's back icon.
 */
final class AccessControlBackCallback extends OnBackPressedCallback {
    public final AccessControlPackageActivity activity;

    AccessControlBackCallback(AccessControlPackageActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.confirmSelection();
    }
}
