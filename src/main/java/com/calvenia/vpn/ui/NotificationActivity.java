/*
 * Displays one notice handed over as a parcelable extra. initParams pulls the notice from the
 * intent and finishes the screen when there are no extras. initView then fills the title, a
 * timestamp to the second and the body, which is parsed as HTML with clickable links. initView
 * reads the notice field, so it depends on initParams having set it.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.blankj.utilcode.util.LanguageUtils;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.uikit.activity.BaseActivity;
import com.jsdata.phase.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationActivity extends BaseActivity {
  public NoticesBean.NoticeBean notice;

  public TextView titleView, timeView, contentView;

  @Override
  public final int getLayoutId() {
    return R.layout.app_activity_notification;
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
  public final boolean initParams(@Nullable Bundle savedInstanceState) {
    boolean init = super.initParams(savedInstanceState);
    if (!init) return false;

    Bundle data = this.getIntent()
        .getExtras();
    // Without extras the screen finishes itself and initParams reports failure.
    if (null == data) {
      this.finish();
      return false;
    }

    // Read under the key "notification"; if the extras lack that key, the field stays null.
    notice = data.getParcelable("notification");
    return true;
  }

  @Override
  public final void initView(@Nullable Bundle savedInstanceState) {
    super.initView(savedInstanceState);
    titleView = findViewById(R.id.tv_notice_title);
    timeView = findViewById(R.id.tv_notice_time);
    contentView = findViewById(R.id.tv_notice_content);

    titleView.setText(notice.getTitle());
    DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
        LanguageUtils.getAppContextLanguage());
    // notify_time is taken as milliseconds since the epoch and formatted to the second in the
    // app's language locale.
    timeView.setText(simpleDateFormat.format(new Date(notice.getNotify_time())));
    //格式化标签
    contentView.setText(HtmlCompat
        .fromHtml(notice.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY));
    contentView.setMovementMethod(LinkMovementMethod.getInstance());//注意！！！设置html允许点击
  }

}
