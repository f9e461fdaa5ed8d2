/*
 * Shows a scrollable list of account log entries fetched from /api/user/account/logs, with
 * pull-to-refresh and load-more handled by a SmartRefreshLayout. initView wires up the refresh
 * layout, the row adapter and the row spacing, then calls autoRefresh so the first load starts
 * without any user action. loadLogs builds the request from an optional starting id and a page
 * size and delivers the result on the main thread to a PageAndPosterStep. HideLoadingAction runs
 * however the request ends.
 */
package com.calvenia.vpn.ui;

import io.reactivex.Single;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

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
import com.calvenia.datacenter.http.modules.base.user.account.beans.LogsBean;
import com.calvenia.datacenter.repository.AccountRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import callbacks.ToastErrorConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleDoFinally;
import io.reactivex.internal.operators.single.SingleObserveOn;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BalanceDetailActivity extends BaseActivity {

  public static final int START_PAGE = 0;

  public SmartRefreshLayout refreshLayout;
  public RecyclerView contentView;

  public BaseQuickAdapter adapter;

  @Override
  public final int getNaviViewId() {
    return R.id.vw_navi;
  }

  @Override
  public final int getLayoutId() {
    return R.layout.app_activity_balance_detail;
  }

  @Override
  public final int getStatusViewId() {
    return R.id.vw_status;
  }

  @Override
  public final void initView(Bundle savedInstanceState) {
    super.initView(savedInstanceState);

    refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
    contentView = (RecyclerView) findViewById(R.id.rv_content);

    refreshLayout.setRefreshHeader(new ClassicsHeader(this));
    refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    // Refresh and load-more each get their own BalanceRefreshListener instance bound to this
    // activity.
    refreshLayout.setOnRefreshListener(new BalanceRefreshListener(this));
    refreshLayout.setOnLoadMoreListener(new BalanceRefreshListener(this));

    adapter =
        new BaseQuickAdapter<LogsBean.LogBean, BaseViewHolder>(R.layout.app_item_balance_detail) {
          @Override
          public final void convert(BaseViewHolder holder, LogsBean.LogBean logBean) {
            holder.setText(R.id.tv_desc, logBean.getDesc());
            // Times are formatted in the app's current language, and Date(long) reads
            // getCreate_time as milliseconds since the epoch.
            holder.setText(
                R.id.tv_time,
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageUtils.getAppContextLanguage())
                    .format(new Date(logBean.getCreate_time())));

            // Zero counts as a credit, so 0 shows as "+0.00" and 12.5 as "+12.50" in the normal
            // text color. A negative amount keeps its own minus sign, so -3.5 shows as "-3.50" in
            // the opaque red 0xFFFF3415.
            if (logBean.getAmount() >= 0) {
              holder.setTextColorRes(R.id.tv_amount, R.color.uikit_color_text);
              holder.setText(R.id.tv_amount, I18nUtil.format("+%.2f", logBean.getAmount()));
            } else {
              holder.setTextColor(R.id.tv_amount, 0xFFFF3415);
              holder.setText(R.id.tv_amount, I18nUtil.format("%.2f", logBean.getAmount()));
            }
          }
        };
    contentView.setLayoutManager(new LinearLayoutManager(this));
    contentView.addItemDecoration(
        new RecyclerView.ItemDecoration() {
          @Override
          public void getItemOffsets(
              Rect outRect,
              View view,
              RecyclerView parent,
              RecyclerView.State state) {

            // This is half a density-independent pixel converted to pixels and truncated. Density
            // 3.0 or 2.0 gives 1px, but density 1.0 gives 0, so no gap appears on such screens.
            int dividerHeight =
                (int) (0.5f * BalanceDetailActivity.this.getResources().getDisplayMetrics().density);

            // Only rows after the first get the top offset, so gaps sit between rows and not above
            // the list. NO_POSITION, used for a view being removed, also gets no offset.
            int position = parent.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION
                && position != 0) {
              outRect.top = dividerHeight;
            }
          }
        });
    contentView.setAdapter(adapter);

    // This plays the refresh header and fires the refresh listener, so the first page loads as
    // soon as the screen opens.
    refreshLayout.autoRefresh();
  }

  /**
   * A null start leaves out last_id. Otherwise start is sent as last_id, with PAGE_SIZE always
   * sent as num.
   */
  public final void loadLogs(Long start) {
    AccountRepository.getInstance().getClass();
    HashMap map = new HashMap<>();
    if (start != null) {
      map.put("last_id", start);
    }
    map.put("num", PageAndPosterStep.PAGE_SIZE);
    HttpBuilder builder = new HttpBuilder("/api/user/account/logs");
    builder.params = map;
    // Switching to the main thread before subscribing lets the success and error consumers update
    // views directly.
    Single single =
        builder.toSingle(LogsBean.class).observeOn(AndroidSchedulers.mainThread());

    // SingleDoFinally makes HideLoadingAction run after success, error or disposal. AutoDispose
    // then cancels the chain at ON_DESTROY, so no callback reaches a destroyed activity.
    SingleSubscribeProxy observable =
            AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        getLifecycle(),
                        Lifecycle.Event.ON_DESTROY))
                .apply(new SingleDoFinally(single, new HideLoadingAction(this, 0)));
    // The success consumer also receives start, the same value used to build this request.
    observable.subscribe(
        new PageAndPosterStep(9, this, start),
        new ToastErrorConsumer(
            CentralHub.get(IToast.class), 13));
  }
}
