/*
 * Loads and shows the user's withdraw orders and lets the user copy a trade number. onRefresh is
 * the refresh entry point: it requests the order list, hides the loading state when the request
 * ends, and subscribes a fresh instance of this class as the success consumer, whose accept then
 * fills the activity's order adapter. Instances share state only through the activity they wrap.
 */
package com.calvenia.vpn.ui;

import io.reactivex.Single;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.account.beans.WithdrawOrdersBean;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.uikit.util.ClipboardUtils;
import com.calvenia.uikit.util.ThrottleOnItemChildClickListener;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleObserveOn;

import callbacks.ToastErrorConsumer;

public final class WithdrawOrderCallback implements OnRefreshListener, ThrottleOnItemChildClickListener, Consumer {
    public final WithdrawOrderActivity activity;

    @Override
    public void accept(Object obj) {
        // Runs only for successful responses; failures go to the ToastErrorConsumer subscribed in
        // onRefresh.
        WithdrawOrdersBean withdrawOrdersBean = (WithdrawOrdersBean) obj;
        WithdrawOrderActivity withdrawOrderActivity = this.activity;
        withdrawOrderActivity.orderAdapter.setList(withdrawOrdersBean.getOrders());
        withdrawOrderActivity.refreshLayout.setNoMoreData(true);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        ThrottleOnItemChildClickListener.super.onItemChildClick(baseQuickAdapter, view, i);
    }

    @Override
    public void onThrottleItemChildClick(int position) {
        WithdrawOrderActivity withdrawOrderActivity = this.activity;
        // position indexes the adapter's data list directly, so it must be within that list; the
        // copied value is that order's trade number.
        ClipboardUtils.copyText(withdrawOrderActivity.orderAdapter.getData().get(position).getTrade_no());
        CentralHub.getService(IToast.class).show(R.string.app_common_copied);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        WithdrawOrderActivity withdrawOrderActivity = this.activity;
        AccountRepository.getInstance().getClass();
        Single single = new HttpBuilder("/api/user/account/withdrawOrders").toSingle(WithdrawOrdersBean.class).observeOn(AndroidSchedulers.mainThread());
        HideLoadingAction hideLoadingAction = new HideLoadingAction(withdrawOrderActivity, 5);
        // The finally action runs once the request either succeeds or fails, so the loading state
        // is cleared on both paths.
        SingleDoFinally singleDoFinally = new SingleDoFinally(single, hideLoadingAction);
        Lifecycle.Event event = Lifecycle.Event.ON_DESTROY;
        // Disposes the subscription when the activity reaches ON_DESTROY, so a response arriving
        // after the screen is gone does not reach its views.
        SingleSubscribeProxy singleSubscribeProxy = (SingleSubscribeProxy) singleDoFinally.as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(withdrawOrderActivity, event)));
        WithdrawOrderCallback withdrawOrderCallback = new WithdrawOrderCallback(withdrawOrderActivity);
        IToast iToast = CentralHub.getService(IToast.class);
        iToast.getClass();
        singleSubscribeProxy.subscribe(withdrawOrderCallback, new ToastErrorConsumer(iToast, 13));
    }

    public WithdrawOrderCallback(WithdrawOrderActivity withdrawOrderActivity) {
        this.activity = withdrawOrderActivity;
    }
}
