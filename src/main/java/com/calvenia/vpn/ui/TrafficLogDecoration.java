package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.uikit.util.SizeUtils;

/**
 * The traffic rows form one card (their backgrounds round the first and last row), so rows touch
 * each other; only the card as a whole keeps a 12dp margin at its top and bottom.
 */
final class TrafficLogDecoration extends RecyclerView.ItemDecoration {
    public final TrafficActivity activity;

    TrafficLogDecoration(TrafficActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = SizeUtils.dp2px(12.0F);
        }
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom = SizeUtils.dp2px(12.0F);
        }
    }
}
