/*
 * Shows the current user's messages as a single, unpaged list fetched once when the view is
 * created. initView builds an adapter that renders each ListBean.MessageBean's title, creation
 * time and content, and spaces the rows. It then GETs the message list and maps the response
 * through MessageListMapper with the MessageManager singleton. The mapped value goes to
 * BalanceConsumer, or errors go to a toast, until the activity is destroyed.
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
import com.calvenia.datacenter.http.HttpBuilder;
import com.calvenia.datacenter.http.modules.base.user.message.beans.ListBean;
import com.calvenia.datacenter.manager.MessageListMapper;
import com.calvenia.datacenter.manager.MessageManager;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.vpn.manager.AppHelper;
import com.jsdata.phase.app.R;
import com.uber.autodispose.SingleSubscribeProxy;

import callbacks.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.operators.single.SingleMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class MessageActivity extends BaseActivity {
  public BaseQuickAdapter adapter;
  public boolean loading;
  public RecyclerView messageList;

  @Override
  public final int getLayoutId() {
    return R.layout.app_activity_message;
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
    messageList = findViewById(R.id.rv_content);

    adapter = new BaseQuickAdapter<ListBean.MessageBean, BaseViewHolder>(R.layout.app_item_message) {
      @Override
      protected void convert(BaseViewHolder holder, ListBean.MessageBean bean) {
        holder.setText(R.id.tv_title, bean.getTitle());
        // create_time is read as milliseconds since the epoch and shown to the minute in the app's
        // language locale. A new formatter is built for every bound row.
        holder.setText(R.id.tv_time, new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageUtils.getAppContextLanguage()).format(new Date(bean.getCreate_time())));
        holder.setText(R.id.tv_content, bean.getContent());
      }
    };
    messageList.setAdapter(adapter);
    messageList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    messageList.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Starts from the default offsets, then overrides top and bottom.
        super.getItemOffsets(outRect, view, parent, state);

        // Puts 4 dp above and below each row, so adjacent rows sit 8 dp apart. At density 3 that
        // is 12 px per side and 24 px between rows, with fractions truncated by the cast.
        int space = (int) (4 * parent.getResources().getDisplayMetrics().density);
        outRect.top = space;
        outRect.bottom = space;
      }
    });

    SelfRepository.getInstance();
    MessageManager manager = MessageManager.getInstance();
    Single single = new HttpBuilder("/api/user/message/list").get(ListBean.class)
            .observeOn(AndroidSchedulers.mainThread());
    // MessageListMapper receives the MessageManager singleton and maps the list response before it
    // reaches the consumer.
    Single mapped = new SingleMap<>(single, new MessageListMapper(manager))
            .observeOn(AndroidSchedulers.mainThread());
    // Disposed on ON_DESTROY, so a response that arrives after the screen closes is dropped.
    SingleSubscribeProxy proxy = AppHelper.bindLifecycle(getLifecycle(), Lifecycle.Event.ON_DESTROY, mapped);
    IToast toast = CentralHub.getService(IToast.class);
    Objects.requireNonNull(toast);
    // The mapped result is delivered to BalanceConsumer with this activity. If no IToast service
    // is registered, requireNonNull above throws and nothing is subscribed.
    proxy.subscribe(new BalanceConsumer(this, 4),
            new ToastErrorConsumer(toast, 13));
  }
}
