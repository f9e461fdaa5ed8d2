/*
 * Binds each FilterBean of the server list's filter grid to an item view. The name goes into
 * tv_name, and the selected flag is set on both the root and the name view, so the two views
 * always show the same selected state.
 */
package com.calvenia.vpn.ui.serverlist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jsdata.phase.app.R;

class FilterAdapter extends BaseQuickAdapter<ServerListViewModel.FilterBean, BaseViewHolder> {

    public FilterAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public final void convert(BaseViewHolder helper, ServerListViewModel.FilterBean item) {
        helper.setText(R.id.tv_name, item.name);
        helper.getView(R.id.cl_root).setSelected(item.selected);
        helper.getView(R.id.tv_name).setSelected(item.selected);
    }
}
