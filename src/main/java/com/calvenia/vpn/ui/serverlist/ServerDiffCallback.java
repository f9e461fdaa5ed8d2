package com.calvenia.vpn.ui.serverlist;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Rows are the same server when type and node name match, and unchanged when the delay and the
 * selected mark match too.
 */
final class ServerDiffCallback extends DiffUtil.ItemCallback<ServerBean> {

    @Override
    public boolean areItemsTheSame(ServerBean oldItem, ServerBean newItem) {
        return oldItem.itemType == newItem.itemType && oldItem.node.name.equals(newItem.node.name);
    }

    @Override
    public boolean areContentsTheSame(ServerBean oldItem, ServerBean newItem) {
        return oldItem.delay == newItem.delay && oldItem.selected == newItem.selected
                && oldItem.node.accessLevel == newItem.node.accessLevel;
    }
}
