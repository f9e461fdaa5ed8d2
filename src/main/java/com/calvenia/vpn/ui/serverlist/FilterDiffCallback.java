package com.calvenia.vpn.ui.serverlist;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Filters are the same chip when the name matches, and unchanged when the selected mark matches.
 */
final class FilterDiffCallback extends DiffUtil.ItemCallback<ServerListViewModel.FilterBean> {

    @Override
    public boolean areItemsTheSame(ServerListViewModel.FilterBean oldItem, ServerListViewModel.FilterBean newItem) {
        return oldItem.name.equals(newItem.name);
    }

    @Override
    public boolean areContentsTheSame(ServerListViewModel.FilterBean oldItem, ServerListViewModel.FilterBean newItem) {
        return oldItem.selected == newItem.selected;
    }
}
