package com.calvenia.vpn.ui.common;

import android.view.View;

/**
 * Click listener shared by the common widgets. Kind 0 is the back icon of a CommonNavView and
 * calls its listener's onBack (nothing when no listener is set); kind 1 is the confirm button of
 * a NoticeDialog and dismisses it.
 */
final class CommonClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    CommonClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            CommonNavView.Listener listener = ((CommonNavView) target).listener;
            if (listener != null) {
                listener.onBack();
            }
        } else {
            ((NoticeDialog) target).dismiss();
        }
    }
}
