package com.calvenia.vpn.ui.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvenia.uikit.util.SizeUtils;

/**
 * A 15dp gap between the access-control mode rows; none above the first, as in the proxy mode
 * dialog.
 */
final class AccessControlModeDecoration extends RecyclerView.ItemDecoration {

    AccessControlModeDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        if (position != RecyclerView.NO_POSITION && position != 0) {
            outRect.top = SizeUtils.dp2px(15.0F);
        }
    }
}
