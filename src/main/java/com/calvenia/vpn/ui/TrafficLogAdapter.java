/*
 * Binds each traffic log row of TrafficActivity. The row's background depends on its place in the
 * list, so together the rows draw as one rounded card. The divider under the last row is hidden,
 * and the row shows the time to the minute and the formatted traffic amount.
 */
package com.calvenia.vpn.ui;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean;
import com.calvenia.vpn.util.StringUtil;
import com.jsdata.phase.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class TrafficLogAdapter extends BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder> {

    public final TrafficActivity activity;

    public TrafficLogAdapter(TrafficActivity activity) {
        super(R.layout.app_item_traffic);
        this.activity = activity;
    }

    @Override
    public final void convert(final BaseViewHolder baseViewHolder, final LogsBean.LogBean logBean) {
        final TrafficActivity activity = this.activity;
        final int size = activity.logAdapter.getData().size();
        final BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder> adapter = activity.logAdapter;
        // 当前项的下标，不存在时为-1
        int index;
        if (logBean != null) {
            if (!adapter.getData().isEmpty()) {
                index = adapter.getData().indexOf(logBean);
            } else {
                index = -1;
            }
        } else {
            index = -1;
        }
        // A lone row gets the fully rounded background. Otherwise the first row rounds its top,
        // the last row its bottom, and the rest stay plain white. For example, with 3 rows,
        // indices 0, 2 and 1 get top, bottom and white.
        if (size == 1) {
            baseViewHolder.setBackgroundResource(R.id.cl_root, R.drawable.app_solid_ffffffff_corner_10dp);
        }
        else if (index == 0) {
            baseViewHolder.setBackgroundResource(R.id.cl_root, R.drawable.app_traffice_item_bg_top);
        }
        else if (index == size - 1) {
            baseViewHolder.setBackgroundResource(R.id.cl_root, R.drawable.app_traffice_item_bg_bottom);
        }
        else {
            baseViewHolder.setBackgroundResource(R.id.cl_root, android.R.color.white);
        }
        // The divider is hidden only below the last row, since no row follows it inside the card.
        baseViewHolder.setGone(R.id.vw_line, index == size - 1);
        baseViewHolder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage()).format(new Date(logBean.getTime())));
        baseViewHolder.setText(R.id.tv_traffic, StringUtil.formatTraffic(logBean.getTraffic()));
    }
}
