/*
 * Kind 0 replaces any running exchange-log request and keeps the new subscription in the fragment,
 * so the next pull can dispose it. The pull indicator stops however the request ends, and each
 * result replaces the adapter's list on the main thread. Kind 1 opens a details dialog for the
 * clicked log entry.
 */
package com.calvenia.vpn.ui.order;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.trans.shop.card.beans.ExchangeLogsBean;
import com.calvenia.datacenter.repository.ShopRepository;
import com.calvenia.vpn.ui.dialog.OrderCardKeyDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import callbacks.ToastErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Card-key orders, by kind: 0 is the pull-down listener and loads the redeemed card keys (one
 * request at a time; the empty view is set after the first load, as for the shop orders); 1 is
 * the row click and shows that card key's details.
 */
final class CardKeyOrderCallback implements OnRefreshListener, OnItemClickListener {
    public final CardKeyOrderFragment fragment;
    public final int kind;

    CardKeyOrderCallback(CardKeyOrderFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Disposing the previous request first stops two loads from racing to set the list. A
        // second pull during loading restarts the request instead of queuing behind it.
        if (fragment.disposable != null) {
            fragment.disposable.dispose();
            fragment.disposable = null;
        }
        ShopRepository.getInstance();
        // doFinally stops the indicator on success, on error and on dispose, including when a
        // newer pull disposes this request.
        fragment.disposable = new HttpBuilder("/api/trans/shop/card/exchangeLogs").request(ExchangeLogsBean.class)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> fragment.refreshLayout.finishRefresh())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment.getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                .subscribe(logs -> {
                    fragment.adapter.setList(logs.getLogs());
                    // The loaded flag sets the empty view only after the first response, so no
                    // empty view shows while the first load is still running. Later loads skip
                    // this step.
                    if (!fragment.loaded) {
                        fragment.loaded = true;
                        fragment.adapter.setEmptyView(R.layout.app_layout_empty);
                    }
                }, new ToastErrorConsumer(CentralHub.get(IToast.class), 13));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The entry is read from the adapter's current data at the clicked position.
        new OrderCardKeyDialog(fragment.requireActivity(), (ExchangeLogsBean.LogBean) adapter.getData().get(position)).show();
    }
}
