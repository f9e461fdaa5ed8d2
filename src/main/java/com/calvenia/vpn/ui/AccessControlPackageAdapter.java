/*
 * Binds each app row of the access-control list from its ItemBean: icon, label, package name and
 * whether it is picked, all drawn into the row layout given at construction.
 */
package com.calvenia.vpn.ui;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jsdata.phase.app.R;

class AccessControlPackageAdapter extends BaseQuickAdapter<AccessControlPackageActivity.ItemBean, BaseViewHolder> {
    @Override
    public final void convert(BaseViewHolder baseViewHolder, AccessControlPackageActivity.ItemBean itemBean) {
        baseViewHolder.setImageDrawable(R.id.iv_icon, itemBean.icon);
        baseViewHolder.setText(R.id.tv_name, itemBean.label);
        baseViewHolder.setText(R.id.tv_package_name, itemBean.packageName);
        // The pick mark shows the flag through the view's selected state, so a changed flag shows
        // only once the row is bound again.
        baseViewHolder.getView(R.id.iv_select).setSelected(itemBean.selected);
    }

    /**
     * The layout must hold iv_icon, tv_name, tv_package_name and iv_select, since convert looks
     * each one up.
     */
    public AccessControlPackageAdapter(int layoutResId) {
        super(layoutResId);
    }


}
