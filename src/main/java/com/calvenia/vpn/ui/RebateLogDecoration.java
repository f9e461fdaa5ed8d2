package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.uikit.util.SizeUtils;

/**
 * Spacing of the list cards: every row gets a 8dp gap below it.
 */
final class RebateLogDecoration extends RecyclerView.ItemDecoration {
    public final RebateDetailActivity activity;

    RebateLogDecoration(RebateDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = SizeUtils.dp2px(8.0F);
    }
}
