/*
 * Handles clicks on the invite screen when no promotion has been joined. The superclass opens the
 * detail screen; the code and copy views copy the invite code and show a toast; the share buttons
 * call the inherited share actions.
 */
package com.calvenia.vpn.ui.invite.controller;

import android.view.View;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.jsdata.phase.app.R;

class InviteNormalController extends InviteBaseController {
    public InviteNormalController(InviteActivity activity, InfoBean info) {
        super(activity, info);
    }

    @Override
    public final void onThrottleClick(View v) {
        super.onThrottleClick(v);
        int id = v.getId();
        // The rules link is also registered with this listener, but there is no branch for it
        // here.
        if (id == R.id.tv_code || id == R.id.iv_copy) {
            ClipboardUtils.copyText(info.getInvite_code());
            CentralHub.getService(IToast.class).show(R.string.app_common_copied);
        } else if (id == R.id.ibtn_share_link) {
            shareLink();
        } else if (id == R.id.ibtn_share_qrcode) {
            shareQrCode();
        }
    }
}
