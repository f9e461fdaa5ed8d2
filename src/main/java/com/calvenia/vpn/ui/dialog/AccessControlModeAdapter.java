/*
 * Binds each ItemBean to a row: the title goes into tv_title and the selected flag into the
 * selected state of the iv_select view.
 */
package com.calvenia.vpn.ui.dialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.uikit.util.SizeUtils;
import com.jsdata.phase.app.R;

class AccessControlModeAdapter extends BaseQuickAdapter<AccessControlModeDialog.ItemBean, BaseViewHolder> {
    public AccessControlModeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void convert(BaseViewHolder holder, AccessControlModeDialog.ItemBean item) {
        holder.setText(R.id.tv_title, item.title);
        holder.getView(R.id.iv_select).setSelected(item.selected);
        // Padding is set on both branches because row views are recycled and would otherwise keep
        // an earlier row's value. Selected rows get none, other rows 4 dp on each side.
        if (item.selected) {
            holder.getView(R.id.iv_select).setPadding(0, 0, 0, 0);
        } else {
            holder.getView(R.id.iv_select).setPadding(SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F), SizeUtils.dp2px(4.0F));
        }
    }
}
