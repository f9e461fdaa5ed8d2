/*
 * Shows the details of one order. The status label and its color are chosen from the invoice
 * status, and the price breakdown shows the coupon and balance rows only when those amounts are
 * above zero. The final pay price, trade number, creation time and optional pay time follow.
 * initView fills everything once from the constructor's OrderBean. Tapping the trade number or its
 * copy row copies the number, and confirm dismisses the dialog.
 */
package com.calvenia.vpn.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.CommonUtil;
import com.calvenia.core.utils.StringUtil;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.jsdata.phase.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDialog extends BaseDialog implements ThrottleClickListener {

    /**
     * Must be non-null, with a non-null plan and invoice status, because initView dereferences the
     * plan and switches on the status.
     */
    public final OrdersBean.OrderBean orderBean;
    public TextView nameView;
    public TextView statusView;
    public TextView originPriceView;
    public ConstraintLayout couponPayLayout;
    public TextView couponPayPriceView;
    public ConstraintLayout balancePayLayout;
    public TextView balancePayPriceView;
    public TextView payPriceView;
    public LinearLayout tradeNoCopyLayout;
    public TextView tradeNoView;
    public TextView createTimeView;
    public TextView payTimeView;
    public Button confirmButton;

    public OrderDialog(FragmentActivity activity, OrdersBean.OrderBean orderBean) {
        super(activity);
        this.orderBean = orderBean;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_order;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        nameView = findViewById(R.id.tv_name);
        statusView = findViewById(R.id.tv_status);
        originPriceView = findViewById(R.id.tv_origin_price_value);
        couponPayLayout = findViewById(R.id.cl_coupon_pay_price);
        couponPayPriceView = findViewById(R.id.tv_coupon_pay_price_value);
        balancePayLayout = findViewById(R.id.cl_balance_pay_price);
        balancePayPriceView = findViewById(R.id.tv_balance_pay_price_value);
        payPriceView = findViewById(R.id.tv_pay_price_value);
        tradeNoCopyLayout = findViewById(R.id.ll_trade_no_copy);
        tradeNoView = findViewById(R.id.tv_trade_no_value);
        createTimeView = findViewById(R.id.tv_create_time_value);
        payTimeView = findViewById(R.id.tv_pay_time_value);
        confirmButton = findViewById(R.id.btn_confirm);

        nameView.setText(orderBean.getPlan().getName());
        // Switching on a String throws NullPointerException when the value is null, so a missing
        // invoice status fails here.
        switch (orderBean.getInvoice_status()) {
            case "unpaid":
                statusView.setText(R.string.app_order_status_unpaid);
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_unpaid));
                break;
            // All three paid variants share one branch. Inside it, "carried" picks its own label,
            // and both labels use the paid color.
            case "paid_admin":
            case "paid_balance":
            case "paid_gateway":
                if ("carried".equals(orderBean.getStatus())) {
                    statusView.setText(R.string.app_order_status_carried);
                } else {
                    statusView.setText(R.string.app_order_status_paid);
                }
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_paid));
                break;
            case "cancelled":
                statusView.setText(R.string.app_order_status_canceled);
                statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_order_status_canceled));
                break;
            // An unknown status is reported, and statusView keeps whatever text and color it
            // already had.
            default:
                CommonUtil.reportError("Wrong order invoice status: " + orderBean.getInvoice_status());
        }
        originPriceView.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2,
                orderBean.getPlan().getPrice()));
        // The coupon row appears only for an amount above zero; zero or less hides it. A coupon of
        // 5 shows as "-" plus the currency string plus the formatted 5.
        if (orderBean.getCoupon_pay_price() > 0) {
            couponPayLayout.setVisibility(View.VISIBLE);
            couponPayPriceView.setText("-" + getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2,
                    orderBean.getCoupon_pay_price()));
        } else {
            couponPayLayout.setVisibility(View.GONE);
        }
        // The balance row uses the same rule: shown with a leading minus when above zero, hidden
        // otherwise.
        if (orderBean.getBalance_pay_price() > 0) {
            balancePayLayout.setVisibility(View.VISIBLE);
            balancePayPriceView.setText("-" + getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2,
                    orderBean.getBalance_pay_price()));
        } else {
            balancePayLayout.setVisibility(View.GONE);
        }
        // The pay price comes straight from the order's own price. It is not computed here from
        // the origin price and the deductions above it.
        payPriceView.setText(getContext().getString(R.string.app_common_money) + StringUtil.formatDecimal(2,
                orderBean.getPrice()));

        tradeNoView.setText(orderBean.getTrade_no());
        // Times are milliseconds since the epoch, as Date(long) expects; the output follows the
        // locale from LanguageUtils.getAppContextLanguage().
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                LanguageUtils.getAppContextLanguage());
        // Both times are read as milliseconds since the epoch, which is what Date(long) expects.
        createTimeView.setText(format.format(new Date(orderBean.getCreate_time())));
        // The pay time is boxed and can be null, for example on an unpaid order. In that case
        // payTimeView keeps the text it already had.
        if (orderBean.getInvoice_pay_time() != null) {
            payTimeView.setText(format.format(new Date(orderBean.getInvoice_pay_time())));
        }

        // 设置点击事件
        tradeNoCopyLayout.setOnClickListener(this);
        tradeNoView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public final void onThrottleClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_trade_no_copy || viewId == R.id.tv_trade_no_value) {
            // The copied text comes from the view, so it matches the trade number shown on screen.
            ClipboardUtils.copyText(tradeNoView.getText());
            CentralHub.getService(IToast.class).show(R.string.app_common_copied);
        } else if (viewId == R.id.btn_confirm) {
            dismiss();
        }
    }
}
