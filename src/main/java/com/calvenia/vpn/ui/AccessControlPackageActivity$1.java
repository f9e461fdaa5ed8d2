package com.calvenia.vpn.ui;

import androidx.activity.OnBackPressedCallback;

/**
 * Back confirms the picked apps, like the title bar's back icon.
 */
final class AccessControlPackageActivity$1 extends OnBackPressedCallback {
    public final AccessControlPackageActivity activity;

    AccessControlPackageActivity$1(AccessControlPackageActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.confirmSelection();
    }
}
