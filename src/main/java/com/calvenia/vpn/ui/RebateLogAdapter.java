/*
 * Binds one rebate log to a row of the rebate detail list: the referred account, the creation day,
 * the paid amount, the rebate earned and its ratio as a percentage.
 */
package com.calvenia.vpn.ui;

import android.content.Context;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.jsdata.phase.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class RebateLogAdapter extends BaseQuickAdapter<RebateLogsBean.LogBean, BaseViewHolder> {
            public RebateLogAdapter(RebateDetailActivity activity) {
                super(
                    R.layout.app_item_rebate_detail);
                this.activity = activity;
            }
            public final RebateDetailActivity activity;

            @Override
            public final void convert(BaseViewHolder holder, RebateLogsBean.LogBean item) {
                Context context = activity;
                holder.setText(R.id.tv_id, I18nUtil.format(context.getString(R.string.app_rebate_detail_id), item.getAccount()));
                // A new formatter per bind reads the creation time as epoch milliseconds and
                // prints only the day, in the app's language.
                holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd", LanguageUtils.getAppContextLanguage()).format(new Date(item.getCreate_time())));
                holder.setText(R.id.tv_pay_amount, I18nUtil.format("%.2f", item.getAmount()));
                holder.setText(R.id.tv_rebate_amount, I18nUtil.format("+%.2f", item.getRebate_amount()));
                // The ratio arrives as a fraction and is scaled before formatting, so 0.5 is
                // passed on as 50.0.
                holder.setText(R.id.tv_ratio, I18nUtil.format(context.getString(R.string.app_rebate_detail_rebate_ratio), StringUtil.formatNumber(item.getRebate_ratio() * 100)));
            }
        };
