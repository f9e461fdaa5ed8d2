/*
 * Shows the user's traffic logs as a list with pull-to-refresh and load-more. Refresh calls
 * loadLogs(null) for the first page. Load-more passes the id of the last shown entry as a cursor.
 * loadLogs builds the request and delivers the result on the main thread to PageAndPosterStep,
 * sends errors to a toast consumer and runs HideLoadingAction when the request ends. autoRefresh
 * at the end of initView triggers the first load.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.traffic.beans.LogsBean;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoFinally;

import callbacks.ToastErrorConsumer;

import java.util.HashMap;

public class TrafficActivity extends BaseActivity {

    public static final int firstPageIndex = 0;

    public SmartRefreshLayout refreshLayout;

    public RecyclerView recyclerView;

    public BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder> logAdapter;

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_traffic;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this)); // 设置下拉刷新
        refreshLayout.setRefreshFooter(new ClassicsFooter(this)); // 设置上拉加载

        refreshLayout.setOnRefreshListener(layout -> loadLogs(null));
        // Cursor rule: an empty list sends null, like a refresh. Otherwise it sends the last
        // item's id, so 20 entries ending with id 4812 call loadLogs(4812).
        refreshLayout.setOnLoadMoreListener(layout -> {
            int size = logAdapter.getData().size();
            loadLogs(size == 0 ? null : Long.valueOf(logAdapter.getData().get(size - 1).getId()));
        });

        // 初始化列表
        logAdapter = new TrafficLogAdapter(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No item animator, so appended or replaced pages show without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new TrafficLogDecoration(this));
        recyclerView.setAdapter(logAdapter);

        // Fires the refresh listener, so the first page loads through the same loadLogs(null) path
        // as a pull-down.
        refreshLayout.autoRefresh();
    }

    /**
     * 加载数据
     *
     * @param lastId 上一次加载的最后一条数据的ID
     */
    public final void loadLogs(Long lastId) {
        VPNRepository.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        // last_id is sent only when paging further. num is always PageAndPosterStep.PAGE_SIZE.
        if (lastId != null) {
            map.put("last_id", lastId);
        }
        map.put("num", PageAndPosterStep.PAGE_SIZE);
        HttpBuilder builder = new HttpBuilder("/api/user/traffic/logs");
        builder.params = map;
        Single<LogsBean> single = builder.toSingle(LogsBean.class).observeOn(AndroidSchedulers.mainThread());
        // The doFinally action runs once the Single ends, on success or on error.
        SingleDoFinally<LogsBean> doFinally = new SingleDoFinally<>(single, new HideLoadingAction(this, 3));
        // AutoDispose ends the subscription at ON_DESTROY, so no result reaches a destroyed
        // activity.
        SingleSubscribeProxy<LogsBean> proxy = AutoDispose.<LogsBean>autoDisposable(
                AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(doFinally);
        // The success handler gets the same lastId that shaped the request.
        proxy.subscribe(new PageAndPosterStep(11, this, lastId),
                new ToastErrorConsumer(CentralHub.getService(IToast.class), 13));
    }
}
