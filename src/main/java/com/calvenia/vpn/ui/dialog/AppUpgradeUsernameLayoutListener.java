package com.calvenia.vpn.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Runs once after the upgrade dialog's first layout: a value wider than the room left in its row
 * is narrowed to that room and ends with an ellipsis instead of running off the dialog.
 */
final class AppUpgradeUsernameLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AppUpgradeDialog dialog;

    AppUpgradeUsernameLayoutListener(AppUpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onGlobalLayout() {
        TextView valueView = dialog.usernameValueView;
        View row = dialog.usernameLayout;
        valueView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int room = row.getWidth() - row.getPaddingRight() - valueView.getLeft();
        if (room > 0 && valueView.getWidth() > room) {
            valueView.setSingleLine(true);
            valueView.setEllipsize(TextUtils.TruncateAt.END);
            ViewGroup.LayoutParams params = valueView.getLayoutParams();
            params.width = room;
            valueView.setLayoutParams(params);
        }
    }
}
