/*
 * On confirm, the trade number of the row at the stored position is posted to the shop's cancel
 * endpoint. The result comes back on the main thread, bound to the fragment's lifecycle. Success
 * reloads the whole order list, and failure shows the error as a toast.
 */
package com.calvenia.vpn.ui.order;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.beans.OrdersBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.uikit.util.LoadingSingleTransformer;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.HashMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Listener of the cancel-order confirm dialog: confirm cancels the order of the row the dialog was
 * opened for, then reloads the list; errors are toasted. Cancel keeps the order.
 */
final class CancelOrderListener implements CommonWhiteDialog.CommonWhiteDialogListener {
    public final NormalOrderFragment fragment;
    /**
     * This is the adapter index at the time the dialog opened. It is only read on confirm, so it
     * must still point at the same order then.
     */
    public final int position;

    CancelOrderListener(NormalOrderFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onCancel(CommonWhiteDialog dialog) {
    }

    @Override
    public void onConfirm(CommonWhiteDialog dialog) {
        // The order is read from the adapter's current data at confirm time, not when the dialog
        // was built.
        OrdersBean.OrderBean order = (OrdersBean.OrderBean) fragment.adapter.getData().get(position);
        ShopRepository.getInstance();
        HashMap<String, Object> params = new HashMap<>();
        params.put("trade_no", order.getTrade_no());
        HttpBuilder builder = new HttpBuilder("/api/trans/shop/cancelOrder");
        builder.params = params;
        // The request passes through LoadingSingleTransformer first. It is then moved to the main
        // thread, so both callbacks can touch the fragment's views.
        Single<OrdersBean.OrderBean> cancel = new LoadingSingleTransformer<OrdersBean.OrderBean>()
                .apply(builder.request(OrdersBean.OrderBean.class))
                .observeOn(AndroidSchedulers.mainThread());
        // The subscription is disposed at the fragment's ON_DESTROY, so neither callback runs
        // after the fragment is gone.
        cancel.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(cancelled -> fragment.loadOrders(), CentralHub.get(IToast.class)::showError);
    }
}
