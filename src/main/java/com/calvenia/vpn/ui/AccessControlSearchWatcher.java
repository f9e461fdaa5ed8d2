/*
 * Feeds each edit of the search box into the picker activity's filterPackages and replaces the
 * adapter's rows with the result.
 */
package com.calvenia.vpn.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the app list by label as the search text changes.
 */
final class AccessControlSearchWatcher implements TextWatcher {
    public final AccessControlPackageActivity activity;

    AccessControlSearchWatcher(AccessControlPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit and passes the whole current text, which is an empty string once
        // the box is cleared; the other two callbacks do nothing.
        activity.adapter.setList(activity.filterPackages(s.toString()));
    }
}
