/*
 * Binds each InviteActivityBean.ContentBean in the rule list to one row, putting its name and its
 * description into that row's two text views.
 */
package com.calvenia.vpn.ui.dialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.jsdata.phase.app.R;

class RuleAdapter extends BaseQuickAdapter<InviteActivityBean.ContentBean, BaseViewHolder> {
    public RuleAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Runs for each row being bound, and overwrites both texts so a recycled row keeps nothing
     * from its previous item.
     */
    @Override
    public final void convert(BaseViewHolder holder, InviteActivityBean.ContentBean item) {
        holder.setText(R.id.tv_name, item.name);
        holder.setText(R.id.tv_desc, item.desc);
    }
}
