/*
 * Click span for the service text in AppUpgradeDialog. A click opens the service screen through
 * RouterImpl, and the text is drawn underlined in the primary color resolved from the dialog's
 * context.
 */
package com.calvenia.vpn.ui.dialog;

import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.calvenia.uikit.util.ThrottleClickSpan;
import com.calvenia.vpn.service.RouterImpl;
import com.jsdata.phase.app.R;

import java.util.WeakHashMap;

class AppUpgradeLinkSpan extends ThrottleClickSpan {
    public final AppUpgradeDialog dialog;

    public AppUpgradeLinkSpan(AppUpgradeDialog dialog) {
        this.dialog = dialog;
        // clickTimes is a WeakHashMap, so its entries don't keep their keys reachable.
        clickTimes = new WeakHashMap<>();
    }

    @Override
    public void onClick() {
        RouterImpl.getInstance().openService();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(dialog.getContext(), R.color.uikit_color_light_primary));
        ds.setUnderlineText(true);
    }
}
