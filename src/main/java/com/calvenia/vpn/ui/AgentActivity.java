/*
 * Shows the agent screen: a rebate ratio as a percentage, or separate first and renewal ratios, an
 * intro text, and either an invite or a customer service button. initView draws AgentManager's
 * cached intro and agent info, then puts itself in the manager's listener slot. The fetches
 * started in onResume report back through onAgentInfoChanged and onIntroChanged. Each content
 * change reruns updateContentLayout, which anchors both buttons under the intro and, after layout,
 * moves them under the content block if the scroll view can still scroll down. The agentInfo field
 * remembers what was last drawn, so unforced updates with equal info are skipped.
 */
package com.calvenia.vpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.InfoBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.uikit.view.IconButton;
import com.calvenia.vpn.manager.AgentManager;
import com.calvenia.vpn.service.RouterImpl;
import com.jsdata.phase.app.R;

import java.util.Objects;

public class AgentActivity extends BaseActivity implements ThrottleClickListener, AgentManager.Listener {

    public TextView tvRebateDetail;
    public TextView tvRebateRatio;
    public TextView tvRebateRatioFirst;
    public TextView tvRebateRatioRenewal;
    public TextView tvIntro;
    public ScrollView scrollContent;
    public ConstraintLayout contentLayout;
    public Group rebateRatioGroup;
    public Group rebateRatioDoubleGroup;
    public IconButton inviteButton;
    public IconButton serviceButton;

    /**
     * This holds the info last drawn by updateRebateRatio. It is compared with Objects.equals, so
     * it relies on InfoBean's equals.
     */
    public InfoBean agentInfo;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_agent;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        tvRebateDetail = findViewById(R.id.tv_rebate_detail);
        scrollContent = findViewById(R.id.sv_content);
        contentLayout = findViewById(R.id.cl_content);
        tvRebateRatio = findViewById(R.id.tv_rebate_ratio);
        rebateRatioGroup = findViewById(R.id.grp_rebate_ratio);
        tvRebateRatioFirst = findViewById(R.id.tv_rebate_ratio_first);
        tvRebateRatioRenewal = findViewById(R.id.tv_rebate_ratio_renewal);
        rebateRatioDoubleGroup = findViewById(R.id.grp_rebate_ratio_double);
        tvIntro = findViewById(R.id.tv_intro);
        inviteButton = findViewById(R.id.ibtn_invite);
        serviceButton = findViewById(R.id.ibtn_service);

        tvRebateDetail.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);

        String intro = AgentManager.getInstance().intro;
        tvIntro.setText(intro);

        updateContentLayout();
        // The update is forced because the field starts as null. If the cached info were also
        // null, Objects.equals(null, null) would return early and the "none" state would never be
        // drawn.
        updateRebateRatio(AgentManager.getInstance().agentInfo, true);

        // AgentManager holds a single listener slot, and releaseResources clears it.
        AgentManager.getInstance().listener = this;
    }

    // Places the buttons below the intro, then adjusts them once the scroll view is laid out
    public final void updateContentLayout() {
        ViewUtils.setHeight(contentLayout, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                inviteButton.getLayoutParams();
        // Clearing the bottom constraint leaves topToBottom alone to position the button. With
        // both set, ConstraintLayout would center the button between the two anchors.
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.topToBottom = R.id.tv_intro;
        inviteButton.setLayoutParams(layoutParams);
        layoutParams = (ConstraintLayout.LayoutParams) serviceButton.getLayoutParams();
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.topToBottom = R.id.tv_intro;
        serviceButton.setLayoutParams(layoutParams);

        scrollContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first callback, so it runs once for each
                // updateContentLayout call that added it.
                scrollContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // canScrollVertically(1) is true when the content is taller than the viewport.
                // Only then are the buttons re-anchored under cl_content.
                if (scrollContent.canScrollVertically(1)) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                            inviteButton.getLayoutParams();
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    layoutParams.topToBottom = R.id.cl_content;
                    inviteButton.setLayoutParams(layoutParams);
                    layoutParams = (ConstraintLayout.LayoutParams) serviceButton.getLayoutParams();
                    layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    layoutParams.topToBottom = R.id.cl_content;
                    serviceButton.setLayoutParams(layoutParams);
                }
            }
        });
    }

    public final void updateRebateRatio(InfoBean agentInfo, boolean forceUpdate) {
        // Redraws are skipped only when not forced and the info equals the last drawn info. For
        // example, a second callback with equal info changes nothing.
        if (!forceUpdate && Objects.equals(this.agentInfo, agentInfo)) {
            return;
        }
        this.agentInfo = agentInfo;

        // A missing rebate ratio counts as no agent: the "none" text and the customer service
        // button show instead of invite.
        if (agentInfo != null && agentInfo.getRebate_ratio() != null) {
            // When a first-purchase ratio exists, two percentages show in 12 dp text. Otherwise a
            // single ratio shows in 20 dp. Ratios are fractions, so 0.15 is passed to formatNumber
            // as 15.0 and followed by "%".
            if (agentInfo.getFirst_rebate_ratio() != null) {
                rebateRatioGroup.setVisibility(View.GONE);
                rebateRatioDoubleGroup.setVisibility(View.VISIBLE);
                SpanUtils firstSpan = SpanUtils.with(tvRebateRatioFirst);
                firstSpan.append(StringUtil.formatNumber(agentInfo.getFirst_rebate_ratio() * 100));
                firstSpan.append("%");
                firstSpan.fontSize = SizeUtils.dp2px(12);
                firstSpan.create();
                SpanUtils renewalSpan = SpanUtils.with(tvRebateRatioRenewal);
                renewalSpan.append(StringUtil.formatNumber(agentInfo.getRebate_ratio() * 100));
                renewalSpan.append("%");
                renewalSpan.fontSize = SizeUtils.dp2px(12);
                renewalSpan.create();

                inviteButton.setVisibility(View.VISIBLE);
                serviceButton.setVisibility(View.GONE);
            } else {
                rebateRatioGroup.setVisibility(View.VISIBLE);
                rebateRatioDoubleGroup.setVisibility(View.GONE);
                SpanUtils span = SpanUtils.with(tvRebateRatio);
                span.append(StringUtil.formatNumber(agentInfo.getRebate_ratio() * 100));
                span.append("%");
                span.fontSize = SizeUtils.dp2px(20);
                span.create();

                inviteButton.setVisibility(View.VISIBLE);
                serviceButton.setVisibility(View.GONE);
            }
            updateContentLayout();
        } else {
            rebateRatioGroup.setVisibility(View.VISIBLE);
            rebateRatioDoubleGroup.setVisibility(View.GONE);

            tvRebateRatio.setText(R.string.app_agent_rebate_ratio_none);

            inviteButton.setVisibility(View.GONE);
            serviceButton.setVisibility(View.VISIBLE);
            updateContentLayout();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both fetches repeat on every resume, and their results arrive through the listener
        // callbacks below.
        AgentManager.getInstance().fetchAgentInfo();
        AgentManager.getInstance().fetchIntro();
    }

    @Override
    public void onThrottleClick(View v) {
        @IdRes int viewId = v.getId();
        if (viewId == R.id.tv_rebate_detail) {
            RouterImpl impl = RouterImpl.getInstance();
            Intent intent = new Intent(Utils.getApp(), RebateDetailActivity.class);
            impl.startActivity(ActivityUtils.getTopActivity(), intent, null);
        } else if (viewId == R.id.ibtn_invite) {
            RouterImpl.getInstance().openInvite();
        } else if (viewId == R.id.ibtn_service) {
            RouterImpl.getInstance().openCustomerService();
        }
    }

    @Override
    public void onClick(View v) {
        ThrottleClickListener.super.onClick(v);
    }

    // The fetches started in onResume come back through these AgentManager.Listener callbacks.
    @Override
    public final void onAgentInfoChanged(InfoBean info) {
        // This is unforced, so repeated equal info from a fetch does not redraw or re-lay out the
        // screen.
        updateRebateRatio(info, false);
    }

    @Override
    public final void onIntroChanged(String intro) {
        // The intro's height decides whether the content overflows, so the button anchoring is
        // recomputed after the text changes.
        tvIntro.setText(intro);
        updateContentLayout();
    }

    @Override
    public final void releaseResources() {
        // Clearing the slot stops fetch results from reaching this activity after it is released.
        AgentManager.getInstance().listener = null;
    }
}
