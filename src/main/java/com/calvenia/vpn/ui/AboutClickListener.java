package com.calvenia.vpn.ui;

import android.view.View;
import android.widget.TextView;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.uikit.util.ClipboardUtils;
import com.jsdata.phase.app.R;

/**
 * Clicks on the about page's logo (0) and version (1). The logo does nothing; the version text is
 * copied, e.g. for a support request.
 */
final class AboutClickListener implements View.OnClickListener {
    public final int kind;

    AboutClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 1) {
            ClipboardUtils.copyText(((TextView) v).getText());
            CentralHub.get(IToast.class).show(R.string.app_common_copied);
        }
    }
}
