/*
 * Shows the rules of an invite activity. A description line embeds the user's invite code in a
 * highlight color, and below it a list shows rule entries rendered by RuleAdapter. Both data
 * objects come in through the constructor and are read once in initView. The confirm button
 * dismisses the dialog only while pendingRule is non-null.
 */
package com.calvenia.vpn.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.InfoBean;
import com.calvenia.datacenter.repository.RepositoryCallback;
import com.calvenia.datacenter.repository.beans.InviteActivityBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.SpanUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.jsdata.phase.app.R;

/**
 * @Description 活动规则框
 */
public class InviteActivityRuleDialog extends BaseDialog implements ThrottleClickListener {

    /**
     * Must be non-null: initView reads the invite code from it without a check.
     */
    public final InfoBean inviteInfo;
    /**
     * Must be non-null: initView reads its contents without a check.
     */
    public final InviteActivityBean activityBean;
    /**
     * This class never assigns this field; onThrottleClick reads it to decide whether confirm
     * dismisses.
     */
    public RepositoryCallback pendingRule;
    public TextView descView;
    public RecyclerView contentList;
    public Button confirmButton;
    public BaseQuickAdapter adapter;

    public InviteActivityRuleDialog(Activity activity,
                                    InfoBean inviteInfo,
                                    InviteActivityBean activityBean) {
        super(activity);
        this.inviteInfo = inviteInfo;
        this.activityBean = activityBean;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_invite_activity_rule;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // 初始化控件
        descView = findViewById(R.id.tv_desc);
        contentList = findViewById(R.id.rv_content);
        confirmButton = findViewById(R.id.btn_confirm);

        // 设置介绍
        SpanUtils utils = SpanUtils.with(descView);
        utils.append(getContext().getString(R.string.app_invite_activity_desc_prefix));
        utils.append(inviteInfo.getInvite_code());
        // The color is set between appending the invite code and appending the suffix, so moving
        // this line changes which segment gets the highlight.
        utils.foregroundColor = ContextCompat.getColor(getContext(), R.color.uikit_color_important);
        utils.append(getContext().getString(R.string.app_invite_activity_desc_suffix));
        utils.create();

        // 初始化适配器
        adapter = new RuleAdapter(R.layout.app_item_invite_activity_rule);
        // The adapter is attached before the list data is set at the end of initView.
        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(getContext()));

        // 设置点击事件
        confirmButton.setOnClickListener(this);

        // 填充内容
        adapter.setList(activityBean.contents);
    }

    @Override
    public final void onThrottleClick(View v) {
        int viewId = v.getId();
        // With pendingRule null, a confirm click does nothing and the dialog stays open.
        if (viewId == R.id.btn_confirm && pendingRule != null) {
            dismiss();
        }
    }

    /**
     * Declares no methods.
     */
    public interface Listener {

    }
}
