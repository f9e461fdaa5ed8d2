package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A hairline gap between app rows: half a dp, at least one pixel; none above the first row.
 */
final class AccessControlPackageDecoration extends RecyclerView.ItemDecoration {
    public final AccessControlPackageActivity activity;

    AccessControlPackageDecoration(AccessControlPackageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position != 0) {
            outRect.top = Math.max(1, (int) (0.5f * activity.getResources().getDisplayMetrics().density));
        }
    }
}
