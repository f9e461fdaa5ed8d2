/*
 * Shows one notice in a dialog: its title, and its content run through HtmlCompat.fromHtml into a
 * scrollable text view with tappable links. The notice is fixed at construction, and onViewCreated
 * binds it to the views, wires the confirm button through CommonClickListener with code 1, and
 * attaches a global layout listener to the scroll view.
 */
package com.calvenia.vpn.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.uikit.dialog.BaseDialog;
import com.calvenia.vpn.manager.PayFinishDialogCallback;
import com.jsdata.phase.app.R;

public class NoticeDialog extends BaseDialog {
    public PayFinishDialogCallback manager;
    public final NoticesBean.NoticeBean notice;
    public TextView titleView;
    public ScrollView scrollView;
    public TextView contentView;

    public NoticeDialog(Activity activity, NoticesBean.NoticeBean noticeBean) {
        super(activity);
        this.notice = noticeBean;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_dialog_notice;
    }

    @Override
    public final void initView(Bundle bundle) {
        super.initView(bundle);
        this.titleView = findViewById(R.id.tv_title);
        this.scrollView = findViewById(R.id.sv_content);
        this.contentView = findViewById(R.id.tv_content);
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new CommonClickListener(this, 1));
        this.titleView.setText(this.notice.getTitle());
        this.contentView.setText(HtmlCompat.fromHtml(this.notice.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        this.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new NoticeHeightLimiter(this));
        // Marked not cancelable, so the dialog is meant to be left through its confirm button
        // rather than by back or outside taps.
        setCancelable(false);
    }

    public interface Listener {
    }
}
