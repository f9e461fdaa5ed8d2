/*
 * Shows the current user's rebate log as a paged list with pull-to-refresh and load-more. initView
 * wires both gestures to listeners, sets a vertical list with a divider decoration, then triggers
 * an automatic refresh. loadRebateLogs asks the rebateLogs endpoint for 20 entries at a time,
 * passing last_id when paging past the first page. A null lastId replaces the whole list; any
 * other value appends to it.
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
import com.calvenia.datacenter.http.modules.base.user.agent.beans.RebateLogsBean;
import com.calvenia.datacenter.repository.AgentRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

public class RebateDetailActivity extends BaseActivity {
    public static final int START_ID = 0;

    public SmartRefreshLayout refreshLayout;

    public RecyclerView recyclerView;

    public BaseQuickAdapter<RebateLogsBean.LogBean, BaseViewHolder> adapter;

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_rebate_detail;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_content);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new RebateRefreshListener(this));
        refreshLayout.setOnLoadMoreListener(new RebateRefreshListener(this));
        adapter = new RebateLogAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RebateLogDecoration(this));
        recyclerView.setAdapter(adapter);
        // Starts the first load as soon as the screen opens, through the refresh listener, so the
        // user does not have to pull.
        refreshLayout.autoRefresh();
    }

    public final void loadRebateLogs(Long lastId) {
        AgentRepository.getInstance();
        HashMap params = new HashMap<>();
        // Without last_id the server is asked for the first page; with it, for the entries after
        // that id.
        if (lastId != null) {
            params.put("last_id", lastId);
        }
        // Page size is fixed at 20 for both the first page and each later page.
        params.put("num", 20);
        HttpBuilder builder = new HttpBuilder("/api/user/agent/rebateLogs");
        builder.params = params;
        // Results are handled on the main thread. doFinally runs ActivityActions built with 2 on
        // both success and error, and AutoDispose drops the request when the activity reaches
        // ON_DESTROY.
        builder.request(RebateLogsBean.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(new ActivityActions(this, 2))
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)))
                        .subscribe(logs -> {
                            // For example, a refresh calls this with null and the list becomes the
                            // first 20 logs. A load-more then passes an id, and the next logs are
                            // added below the existing ones.
                            if (lastId == null) {
                                adapter.setList(logs.getLogs());
                            } else {
                                adapter.addData(logs.getLogs());
                            }
                        }, CentralHub.getService(IToast.class)::showMsg);
    }
}
