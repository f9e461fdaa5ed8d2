/*
 * Shows the withdrawal order list in a pull-to-refresh RecyclerView. initView wires one
 * WithdrawOrderCallback as the refresh listener and another as the item child click listener for
 * the trade-number views. It then installs WithdrawOrderAdapter with WithdrawOrderDecoration and a
 * vertical LinearLayoutManager. Last, it calls autoRefresh, so the first load goes through the
 * same refresh path as a manual pull.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawOrdersBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class WithdrawOrderActivity extends BaseActivity {
    public static final int DEFAULT_REQUEST_CODE = 0;

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public BaseQuickAdapter<WithdrawOrdersBean.OrderBean, BaseViewHolder>
            orderAdapter;

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_withdraw_order;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new WithdrawOrderCallback(this));

        // The local variable and the field refer to the same adapter instance.
        BaseQuickAdapter<WithdrawOrdersBean.OrderBean, BaseViewHolder> adapter =
                orderAdapter = new WithdrawOrderAdapter(this);
        // Child views that report item child clicks
        int[] childClickViewIds = {
                R.id.tv_trade_no_value, R.id.ll_trade_no_copy
        };
        // Only these views report item child clicks, so taps elsewhere in a row do not reach the
        // listener.
        for (int viewId : childClickViewIds) {
            adapter.addChildClickViewIds(viewId);
        }
        orderAdapter.setOnItemChildClickListener(new WithdrawOrderCallback(this));
        recyclerView.setLayoutManager(
                new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new WithdrawOrderDecoration(this));
        recyclerView.setAdapter(orderAdapter);
        // autoRefresh runs last, after the listener, adapter and layout manager are set, so the
        // refresh it starts finds them in place.
        refreshLayout.autoRefresh();
    }
}
