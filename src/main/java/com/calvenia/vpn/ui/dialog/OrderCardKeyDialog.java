/*
 * Shows one card-key exchange record: plan name, plan price, status, trade number and creation
 * time. initView reads all of these from the constructor's LogBean. Tapping the trade number or
 * its copy row copies the number and shows a toast, and confirm dismisses the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeLogsBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.jsdata.phase.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderCardKeyDialog extends BaseDialog implements ThrottleClickListener {

    /**
     * Must be non-null and have a non-null plan, because initView dereferences both without
     * checks.
     */
    public final ExchangeLogsBean.LogBean logBean;
    public TextView nameView;
    public TextView priceView;
    public TextView statusView;
    public LinearLayout tradeNoCopyLayout;
    public TextView tradeNoView;
    public TextView createTimeView;
    public Button confirmButton;

    public OrderCardKeyDialog(FragmentActivity activity, ExchangeLogsBean.LogBean logBean) {
        super(activity);
        this.logBean = logBean;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_order_card_key;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        nameView = findViewById(R.id.tv_name);
        priceView = findViewById(R.id.tv_origin_price_value);
        statusView = findViewById(R.id.tv_status);
        tradeNoCopyLayout = findViewById(R.id.ll_trade_no_copy);
        tradeNoView = findViewById(R.id.tv_trade_no_value);
        createTimeView = findViewById(R.id.tv_create_time_value);
        confirmButton = findViewById(R.id.btn_confirm);

        nameView.setText(logBean.getPlan().getName());
        // The price reads as the currency string from resources followed by
        // StringUtil.formatDecimal of the plan price, with 2 passed as its first argument.
        priceView.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2,
                logBean.getPlan().getPrice()));
        // Only the status "carried" gets its own label. Every other value, including null (which
        // equals() handles safely), shows the exchanged label.
        if ("carried".equals(logBean.getStatus())) {
            statusView.setText(R.string.app_order_status_carried);
        } else {
            statusView.setText(R.string.app_order_card_key_status_exchanged);
        }

        tradeNoView.setText(logBean.getTrade_no());
        // new Date(long) takes milliseconds since the epoch, so create_time must be in
        // milliseconds; a seconds value would render close to the epoch. The output follows the
        // locale from LanguageUtils.getAppContextLanguage().
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                LanguageUtils.getAppContextLanguage());
        createTimeView.setText(format.format(new Date(logBean.getCreate_time())));

        // 设置点击事件
        tradeNoCopyLayout.setOnClickListener(this);
        tradeNoView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public final void onThrottleClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_trade_no_copy || viewId == R.id.tv_trade_no_value) {
            // The copied text comes from the view, so it is exactly the trade number shown on
            // screen.
            ClipboardUtils.copyText(tradeNoView.getText());
            CentralHub.getService(IToast.class).show(R.string.app_common_copied);
        } else if (viewId == R.id.btn_confirm) {
            dismiss();
        }
    }
}
