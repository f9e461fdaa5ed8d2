/*
 * Shows the users invited by the current account as a pull-to-refresh, load-more list. initView
 * wires a SmartRefreshLayout whose refresh and load-more listeners are InviteRefreshListener
 * instances. It builds an adapter that renders each ListBean.UserBean as its account and
 * registration date, and ends by calling autoRefresh. loadPage issues a GET for one page of 20
 * entries and hands the result to InviteListConsumer along with that page number, while
 * FinallyAction runs once the request ends either way.
 */
package com.calvenia.vpn.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LanguageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.invite.beans.ListBean;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoFinally;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

public class InviteDetailActivity extends BaseActivity {
  /**
   * Raw-typed; the instance built in initView binds ListBean.UserBean rows, so anything added to
   * it must be of that type.
   */
  public BaseQuickAdapter adapter;
  public int page;

  public SmartRefreshLayout refreshLayout;
  public RecyclerView recyclerView;

  @Override
  public final int getLayoutId() {
    return R.layout.app_activity_invite_detail;
  }

  @Override
  public final int getNaviViewId() {
    return R.id.vw_navi;
  }

  @Override
  public final int getStatusViewId() {
    return R.id.vw_status;
  }

  @Override
  public final void initView(@Nullable Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    this.refreshLayout = findViewById(R.id.srl_refresh);
    this.recyclerView = findViewById(R.id.rv_content);

    this.refreshLayout.setRefreshHeader(new ClassicsHeader(this));
    this.refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    // Pull-down refresh and pull-up load-more each get their own listener instance, and each
    // instance holds a reference to this activity.
    this.refreshLayout.setOnRefreshListener(new InviteRefreshListener(this));
    this.refreshLayout.setOnLoadMoreListener(new InviteRefreshListener(this));

    adapter = new BaseQuickAdapter<ListBean.UserBean, BaseViewHolder>(R.layout.app_item_invite_detail) {
      @Override
      protected void convert(BaseViewHolder holder, ListBean.UserBean item) {
        holder.setText(R.id.tv_id, I18nUtil.format(getString(R.string.app_rebate_detail_id), item.getAccount()));
        // register_time is read as milliseconds since the epoch and shown as a date only, in the
        // locale from LanguageUtils.getAppContextLanguage().
        holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd", LanguageUtils.getAppContextLanguage()).format(new Date(item.getRegister_time())));
      }
    };
    this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Adds 8 dp below each row, converted to pixels. The cast truncates, so at density 2.75
        // this is 22 px and at density 1.33 it is 10 px.
        outRect.bottom = (int) (8 * parent.getResources().getDisplayMetrics().density);
      }
    });
    this.recyclerView.setAdapter(adapter);

    // Starts a refresh from code, firing the OnRefreshListener as if the user had pulled; nothing
    // else in initView requests data.
    this.refreshLayout.autoRefresh();
  }

  /**
   * Requests one page of invited users. The page number is sent as-is and is also passed to
   * InviteListConsumer along with the result.
   */
  public final void loadPage(int page) {
    SelfRepository.getInstance();
    HashMap<String, Object> params = new HashMap<>();
    params.put("page", page);
    // num fixes the page size at 20 entries per request.
    params.put("num", 20);
    HttpBuilder request = new HttpBuilder("/api/user/invite/list");
    request.params = params;

    Single single = request.get(ListBean.class)
            .observeOn(AndroidSchedulers.mainThread());
    // doFinally wraps the main-thread Single, so FinallyAction runs after success, error or
    // disposal alike.
    SingleDoFinally finished = new SingleDoFinally<>(single, new FinallyAction(this, 1));
    SingleSubscribeProxy proxy = AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(finished);
    IToast toast = CentralHub.getService(IToast.class);
    // If no IToast service is registered, this throws before subscribe, and the request is never
    // subscribed to.
    Objects.requireNonNull(toast);
    proxy.subscribe(new InviteListConsumer(this, page), new ToastErrorConsumer(toast, 13));
  }
}
