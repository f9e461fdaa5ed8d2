/*
 * Every row after the first gets an 8dp top inset, so the gap falls only between rows.
 */
package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.uikit.util.SizeUtils;

/**
 * An 8dp gap between the promotion's rule rows; none above the first.
 */
final class BuyVipActivityDecoration extends RecyclerView.ItemDecoration {
    public final BuyVipActivityDialog dialog;

    BuyVipActivityDecoration(BuyVipActivityDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // A view whose layout position is unknown, and row 0, keep the zero top inset that
        // RecyclerView resets outRect to before this call.
        if (position != RecyclerView.NO_POSITION && position != 0) {
            outRect.top = SizeUtils.dp2px(8.0F);
        }
    }
}
