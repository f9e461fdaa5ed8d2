/*
 * Binds one withdraw order to a row of the withdraw order list. It shows the amount after the
 * currency label, the trade number, and the order time down to the second. It then picks the row's
 * state icon, text colour and state label from the order's state code. The adapter keeps the
 * activity only to read string resources.
 */
package com.calvenia.vpn.ui;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawOrdersBean;
import com.jsdata.phase.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class WithdrawOrderAdapter extends BaseQuickAdapter<WithdrawOrdersBean.OrderBean, BaseViewHolder> {
    public final WithdrawOrderActivity activity;

    public WithdrawOrderAdapter(WithdrawOrderActivity activity) {
        super(R.layout.app_item_withdraw_order);
        this.activity = activity;
    }

    @Override
    public final void convert(
            BaseViewHolder holder,
            WithdrawOrdersBean.OrderBean order) {
        // The currency label from resources is prefixed to the two-decimal amount, so an amount of
        // 12.5 shows as the label followed by 12.50.
        holder.setText(
                R.id.tv_amount,
                activity.getString(R.string.app_common_money) + I18nUtil.format(
                        "%.2f",
                        order.getAmount()));
        holder.setText(
                R.id.tv_trade_no_value,
                order.getTrade_no());
        // The order time is read as epoch milliseconds and printed with date and time in the app's
        // language.
        holder.setText(R.id.tv_time,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage())
                        .format(
                                new Date(order.getTime())));

        // States 0, 1 and 2 are withdrawing, succeeded and canceled. Each sets the icon, colour
        // and label together so the three always agree.
        switch (order.getState()) {
            case 0:
                holder.setImageResource(R.id.iv_state,
                        R.drawable.app_withdraw_order_state_withdrawing);
                holder.setTextColor(R.id.tv_state,
                        0xFF00B08F);
                holder.setText(R.id.tv_state,
                        R.string.app_withdraw_order_state_withdrawing);
                break;
            case 1:
                holder.setImageResource(R.id.iv_state,
                        R.drawable.app_withdraw_order_state_success);
                holder.setTextColor(R.id.tv_state,
                        0xFF939699);
                holder.setText(R.id.tv_state,
                        R.string.app_withdraw_order_state_success);
                break;
            case 2:
                holder.setImageResource(R.id.iv_state,
                        R.drawable.app_withdraw_order_state_canceled);
                holder.setTextColor(R.id.tv_state,
                        0xFFFF3C3C);
                holder.setText(R.id.tv_state,
                        R.string.app_withdraw_order_state_canceled);
                break;
            // Any other state code is only reported through CommonUtil. Nothing is set on the
            // state views.
            default:
                CommonUtil.reportError("Wrong state: " + order.getState());
                break;
        }
    }
}
