/*
 * Bundles the event handlers of the normal order list around one NormalOrderFragment.
 * Pull-to-refresh reloads orders, the orders response fills the adapter, an item tap opens the
 * order dialog, and a tap on a row's child view asks whether to cancel that order. It keeps no
 * state of its own beyond the fragment, so the fragment's separate instances behave alike.
 */
package com.calvenia.vpn.ui.order;

import android.view.View;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.uikit.util.ThrottleOnItemChildClickListener;
import com.calvenia.uikit.util.ThrottleOnItemClickListener;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.OrderDialog;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.functions.Consumer;

public final class NormalOrderCallback implements ThrottleOnItemChildClickListener, OnRefreshListener, ThrottleOnItemClickListener, Consumer {

    /**
     * Every handler reads and writes the list, adapter and flags through this reference.
     */
    public final NormalOrderFragment fragment;

    public NormalOrderCallback(NormalOrderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onThrottleItemClick(int position) {
        // position indexes the adapter's current data, and that entry must be an OrderBean.
        OrderDialog orderDialog = new OrderDialog(fragment.requireActivity(), (OrdersBean.OrderBean) fragment.adapter.getData().get(position));
        orderDialog.show();
    }

    @Override
    public void accept(Object o) {
        OrdersBean ordersBean = (OrdersBean) o;
        // setList replaces the whole list, so a refresh shows the new orders rather than appending
        // to the old ones.
        fragment.adapter.setList(ordersBean.getOrders());
        // The loaded flag makes setEmptyView run only once, after the first successful load.
        if (!fragment.loaded) {
            fragment.loaded = true;
            fragment.adapter.setEmptyView(R.layout.app_layout_empty);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Forwards to the interface default instead of handling the tap here; the cancel prompt is
        // built in onThrottleItemChildClick.
        ThrottleOnItemChildClickListener.super.onItemChildClick(adapter, view, position);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ThrottleOnItemClickListener.super.onItemClick(adapter, view, position);
    }

    @Override
    public void onThrottleItemChildClick(int position) {
        // The fragment registers only btn_cancel as a child click view, so this path is the cancel
        // button; the order is cancelled only through the dialog's CancelOrderListener, which gets
        // the row position.
        CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(fragment.requireActivity());
        commonWhiteDialog.setContent(fragment.getString(R.string.app_cancel_order_dialog_content));
        commonWhiteDialog.listener = new CancelOrderListener(fragment, position);
        commonWhiteDialog.show();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        fragment.loadOrders();
    }
}
