/*
 * The notice bar of the home screen: shows the titles of the notices that are no popups one after another (5 s each), a tap
 * reports the shown notice's click URL (a notice without one opens its detail screen) and the close mark hides the bar for this screen. Gone while
 * there is nothing to show; every visibility change is reported.
 */
package com.calvenia.vpn.manager.notice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.calvenia.datacenter.http.modules.base.hall.beans.NoticesBean;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.NotificationActivity;

import java.util.ArrayList;
import java.util.List;

public class NoticePlayer extends LinearLayout implements NoticeManager.Listener {
    /**
     * Milliseconds each title stays before the next: 5000 is 5 s.
     */
    private static final long INTERVAL = 5000L;

    private final TextView titleView;
    private final TextView closeView;
    private final List<NoticesBean.NoticeBean> notices = new ArrayList<>();
    /**
     * One Runnable object is kept so that removeCallbacks(next) can cancel exactly the callback
     * that postDelayed queued; a fresh lambda each time could not be removed.
     */
    private final Runnable next = this::showNext;
    /**
     * Position in notices of the title shown; -1 before the first showNext, so the first step
     * lands on 0.
     */
    private int index = -1;
    /**
     * Set only by the close mark and never cleared here, so the bar stays gone for this view even
     * when new notices arrive.
     */
    private boolean dismissed;
    private Listener listener;

    public NoticePlayer(Context context) {
        this(context, null);
    }

    public NoticePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee scroll without end; the marquee only runs while
        // the view is selected, hence the next line.
        titleView.setMarqueeRepeatLimit(-1);
        titleView.setSelected(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        titleView.setOnClickListener(v -> {
            // Guards a tap before any title was shown (index -1).
            if (index < 0 || index >= notices.size()) {
                return;
            }
            NoticesBean.NoticeBean notice = notices.get(index);
            if (TextUtils.isEmpty(notice.getClick_url())) {
                // A notice without a link opens its detail screen.
                Intent intent = new Intent(getContext(), NotificationActivity.class);
                intent.putExtra("notification", notice);
                RouterImpl.getInstance().startActivity(ActivityUtils.getTopActivity(), intent, null);
            } else if (listener != null) {
                listener.onClick(notice.getClick_url());
            }
        });

        closeView = new TextView(context);
        closeView.setText("\u00d7");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        closeView.setPadding(padding, 0, 0, 0);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        closeView.setOnClickListener(v -> {
            dismissed = true;
            updateVisibility();
            if (listener != null) {
                listener.onDismiss();
            }
        });

        // Goes around the override, so the first hiding is not reported.
        super.setVisibility(GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NoticeManager manager = NoticeManager.getInstance();
        manager.listeners.add(this);
        // A bar attached after the fetch has finished shows the notices already held at once
        // instead of waiting for the next fetch.
        onNoticesChanged(manager.notices);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NoticeManager.getInstance().listeners.remove(this);
        // Stops the rotation so no queued step runs on a detached view.
        removeCallbacks(next);
    }

    @Override
    public void onNoticesChanged(List<NoticesBean.NoticeBean> list) {
        notices.clear();
        if (list != null) {
            // Popup notices are shown as dialogs (NoticeDialogManager), the others here.
            for (NoticesBean.NoticeBean notice : list) {
                if (!notice.isPopup()) {
                    notices.add(notice);
                }
            }
        }
        index = -1;
        // Cancels the pending step before restarting; otherwise an old and a new rotation would
        // both run and titles would change twice as often.
        removeCallbacks(next);
        updateVisibility();
        if (!notices.isEmpty()) {
            showNext();
        }
    }

    private void showNext() {
        if (notices.isEmpty()) {
            return;
        }
        // With 3 notices and index 2, (2 + 1) % 3 = 0 wraps back to the first.
        index = (index + 1) % notices.size();
        titleView.setText(notices.get(index).getTitle());
        // A single notice just stays shown, with nothing scheduled.
        if (notices.size() > 1) {
            postDelayed(next, INTERVAL);
        }
    }

    private void updateVisibility() {
        int visibility = notices.isEmpty() || dismissed ? GONE : VISIBLE;
        // setVisibility is called only on a real change, so the listener hears each change once.
        if (getVisibility() != visibility) {
            setVisibility(visibility);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before the super call, because afterwards getVisibility already returns the new
        // value and no change would ever be seen.
        boolean changed = getVisibility() != visibility;
        super.setVisibility(visibility);
        if (changed && listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }

    public interface Listener {
        void onVisibilityChanged(int visibility);

        void onClick(String clickUrl);

        void onDismiss();
    }
}
