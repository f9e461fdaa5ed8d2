/*
 * Builds the invite screen for a user who has joined an invite promotion. It swaps the header
 * detail link for the rules link, fills the promotion layout with the invite code, QR image and
 * invite count, and handles its clicks. The rules dialog opens automatically until a saved setting
 * records that it was shown, and showRuleDialog writes that setting. URL building and both share
 * actions come from InviteBaseController. The detail screen is reached from a link in the body
 * rather than from the header.
 */
package com.calvenia.vpn.ui.invite.controller;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.proxy.UserSettingInfoProxy;
import com.calvenia.datacenter.proxy.beans.UserSettingInfo;
import com.calvenia.datacenter.repository.RepositoryCallback;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.QRCodeUtil;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.view.IconButton;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.InviteDetailActivity;
import com.calvenia.vpn.ui.dialog.InviteActivityRuleDialog;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.jsdata.phase.app.R;

class InviteActivityController extends InviteBaseController {
    /**
     * Promotion data passed to the rules dialog each time it opens.
     */
    public final InviteActivityBean activityBean;

    public InviteActivityController(InviteActivity activity, InfoBean info, InviteActivityBean activityBean) {
        super(activity, info);
        this.activityBean = activityBean;
        inviteDetailView.setVisibility(View.GONE);
        activityRuleView.setVisibility(View.VISIBLE);
        // Because contentLayout is passed as root, the inflated layout is attached to it, and the
        // lookups below search that attached hierarchy.
        View v = LayoutInflater.from(activity).inflate(R.layout.app_widget_invite_activity, contentLayout);
        TextView tvDesc = v.findViewById(R.id.tv_desc);
        ImageView ivQrcode = v.findViewById(R.id.iv_qrcode);
        TextView tvCode = v.findViewById(R.id.tv_code);
        TextView tvNum = v.findViewById(R.id.tv_num);
        ImageView ivCopy = v.findViewById(R.id.iv_copy);
        TextView tvBodyInviteDetail = v.findViewById(R.id.tv_body_invite_detail);
        IconButton ibtnShareLink = v.findViewById(R.id.ibtn_share_link);
        IconButton ibtnShareQrcode = v.findViewById(R.id.ibtn_share_qrcode);

        // The description reads prefix, then invite code, then suffix; the colour is assigned
        // after the code is appended and before the suffix.
        SpanUtils spanUtils = SpanUtils.with(tvDesc);
        spanUtils.append(activity.getString(R.string.app_invite_activity_desc_prefix));
        spanUtils.append(info.getInvite_code());
        spanUtils.foregroundColor = ContextCompat.getColor(activity, R.color.uikit_color_important);
        spanUtils.append(activity.getString(R.string.app_invite_activity_desc_suffix));
        spanUtils.create();
        // The QR bitmap is generated from the invite URL and kept in the shared base field.
        if (qrCodeBitmap == null) {
            qrCodeBitmap = QRCodeUtil.createQRCode(getInviteUrl());
        }
        ivQrcode.setImageBitmap(qrCodeBitmap);
        tvCode.setText(info.getInvite_code());
        tvNum.setText(String.valueOf(info.getInvite_num()));

        tvCode.setOnClickListener(this);
        ivCopy.setOnClickListener(this);
        tvBodyInviteDetail.setOnClickListener(this);
        ibtnShareLink.setOnClickListener(this);
        ibtnShareQrcode.setOnClickListener(this);

        VPNRepository.getInstance();
        UserSettingInfo settingInfo = UserSettingInfoProxy.getInstance().info;
        // A missing settings object counts as not yet shown, so the dialog opens on first entry.
        if (settingInfo == null || !settingInfo.isInviteActivityRuleShowed()) {
            showRuleDialog();
        }
    }

    public final void showRuleDialog() {
        InviteActivityRuleDialog dialog = new InviteActivityRuleDialog(activity, info, activityBean);
        dialog.pendingRule = new RepositoryCallback(29);
        dialog.show();
        VPNRepository.getInstance();
        UserSettingInfoProxy proxy = UserSettingInfoProxy.getInstance();
        // remember that the rules have been shown
        if (proxy.key != null) {
            UserSettingInfo settingInfo = proxy.info;
            if (settingInfo != null && !settingInfo.isInviteActivityRuleShowed()) {
                proxy.info.setInviteActivityRuleShowed(true);
                proxy.save(proxy.key);
            }
        }
    }

    @Override
    public final void onThrottleClick(View v) {
        super.onThrottleClick(v);
        int id = v.getId();
        // The header rules link reopens the dialog at any time. tv_invite_detail is handled by the
        // superclass call above but is hidden on this screen.
        if (id == R.id.tv_activity_rule) {
            showRuleDialog();
        } else if (id == R.id.tv_code || id == R.id.iv_copy) {
            ClipboardUtils.copyText(info.getInvite_code());
            CentralHub.getService(IToast.class).show(R.string.app_common_copied);
        } else if (id == R.id.tv_body_invite_detail) {
            RouterImpl.getInstance().startActivity(ActivityUtils.getTopActivity(), new Intent(Utils.getApp(), InviteDetailActivity.class), null);
        } else if (id == R.id.ibtn_share_link) {
            shareLink();
        } else if (id == R.id.ibtn_share_qrcode) {
            shareQrCode();
        }
    }
}
