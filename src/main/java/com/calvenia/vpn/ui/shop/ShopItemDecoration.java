/*
 * Each view bound to an adapter position gets a 12dp top inset, converted to pixels on each call.
 * The first card therefore sits 12dp from the top, and each later card 12dp below the one before.
 * A view whose position is NO_POSITION keeps a zero inset.
 */
package com.calvenia.vpn.ui.shop;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.uikit.util.SizeUtils;

/**
 * Spacing of the plan cards: 12dp above the first and between rows.
 */
final class ShopItemDecoration extends RecyclerView.ItemDecoration {
    public final ShopFragment fragment;

    ShopItemDecoration(ShopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != RecyclerView.NO_POSITION) {
            outRect.top = SizeUtils.dp2px(12.0F);
        }
    }
}
