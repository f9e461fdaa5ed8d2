/*
 * Chooses and wires the controller for the invite screen. A joined promotion gets
 * InviteActivityController; anything else, including a null promotion, gets
 * InviteNormalController, with its views built here. No controller is returned or stored, and each
 * stays reachable through the click listeners it registers on the views.
 */
package com.calvenia.vpn.ui.invite.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.uikit.util.QRCodeUtil;
import com.calvenia.uikit.view.IconButton;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.jsdata.phase.app.R;

public class InviteControllerFactory {
    public static void createController(InviteActivity activity, InfoBean info, InviteActivityBean activityBean) {
        if (activityBean != null && activityBean.hasJoined) {
            new InviteActivityController(activity, info, activityBean);
        } else {
            // The normal layout shows the detail link and hides the rules link. It fills the same
            // code, count and QR fields as the promotion layout, without the description and the
            // body detail link.
            InviteBaseController controller = new InviteNormalController(activity, info);
            //region view
            controller.inviteDetailView.setVisibility(View.VISIBLE);
            controller.activityRuleView.setVisibility(View.GONE);
            View v = LayoutInflater.from(activity).inflate(R.layout.app_widget_invite, controller.contentLayout);
            ImageView ivQrcode = v.findViewById(R.id.iv_qrcode);
            TextView tvCode = v.findViewById(R.id.tv_code);
            TextView tvNum = v.findViewById(R.id.tv_num);
            ImageView ivCopy = v.findViewById(R.id.iv_copy);
            IconButton ibtnShareLink = v.findViewById(R.id.ibtn_share_link);
            IconButton ibtnShareQrcode = v.findViewById(R.id.ibtn_share_qrcode);

            // A new controller's bitmap is always null, so the QR code is generated here from its
            // invite URL.
            if (controller.qrCodeBitmap == null) {
                controller.qrCodeBitmap = QRCodeUtil.createQRCode(controller.getInviteUrl());
            }
            ivQrcode.setImageBitmap(controller.qrCodeBitmap);
            tvCode.setText(info.getInvite_code());
            tvNum.setText(String.valueOf(info.getInvite_num()));
            //endregion view
            tvCode.setOnClickListener(controller);
            ivCopy.setOnClickListener(controller);
            ibtnShareLink.setOnClickListener(controller);
            ibtnShareQrcode.setOnClickListener(controller);
        }
    }
}
