/*
 * Renders each ContentBean as a styled rule. A purchase line is formatted from item.purchase, and
 * when a reward is present a reward line in the primary color follows, built from a prefix, the
 * reward value and a suffix.
 */
package com.calvenia.vpn.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.repository.beans.BuyVipActivityBean;
import com.calvenia.uikit.util.SizeUtils;
import com.calvenia.uikit.util.SpanUtils;
import com.jsdata.phase.app.R;

class BuyVipActivityAdapter extends BaseQuickAdapter<BuyVipActivityBean.ContentBean, BaseViewHolder> {
    public final BuyVipActivityDialog dialog;

    public BuyVipActivityAdapter(BuyVipActivityDialog dialog) {
        super(R.layout.app_item_but_vip_activity);
        this.dialog = dialog;
    }

    @Override
    public void convert(BaseViewHolder holder, BuyVipActivityBean.ContentBean item) {
        SpanUtils utils = SpanUtils.with((TextView) holder.getView(R.id.tv_rule));
        // Strings come from the dialog's context, while the primary color below uses the adapter's
        // getContext.
        Context context = dialog.context;
        // The rule_buy string is a format template filled with item.purchase.
        utils.append(I18nUtil.format(context.getString(R.string.app_buy_vip_activity_dialog_rule_buy), item.purchase));
        // Color and size are set after the purchase text is appended and before the next append:
        // dark at 15 dp.
        utils.foregroundColor = Color.parseColor("#232324");
        utils.fontSize = SizeUtils.dp2px(15.0F);
        // Reward text is prefix + reward + suffix, so for a reward of 7 the middle part is just 7.
        // An empty or null reward adds no reward line.
        if (!TextUtils.isEmpty(item.reward)) {
            StringBuilder builder = new StringBuilder();
            builder.append(context.getString(R.string.app_buy_vip_activity_dialog_rule_reward_prefix));
            builder.append(item.reward);
            builder.append(context.getString(R.string.app_invite_rule_reward_suffix));
            utils.append(builder);
            utils.foregroundColor = ContextCompat.getColor(getContext(), R.color.uikit_color_primary);
            utils.fontSize = SizeUtils.dp2px(13.0F);
        }
        // Applied for every row, so a rule without a reward shows its text too (and a recycled
        // row never keeps the previous rule's text).
        utils.create();
    }
}
