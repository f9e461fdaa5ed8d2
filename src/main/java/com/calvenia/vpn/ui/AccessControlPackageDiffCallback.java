package com.calvenia.vpn.ui;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Rows are the same app when the package name matches, and unchanged when the label and the
 * selected mark match too.
 */
final class AccessControlPackageDiffCallback extends DiffUtil.ItemCallback<AccessControlPackageActivity.ItemBean> {

    AccessControlPackageDiffCallback() {
    }

    @Override
    public boolean areItemsTheSame(AccessControlPackageActivity.ItemBean oldItem, AccessControlPackageActivity.ItemBean newItem) {
        return oldItem.packageName.equals(newItem.packageName);
    }

    @Override
    public boolean areContentsTheSame(AccessControlPackageActivity.ItemBean oldItem, AccessControlPackageActivity.ItemBean newItem) {
        return oldItem.label.equals(newItem.label) && oldItem.selected == newItem.selected;
    }
}
