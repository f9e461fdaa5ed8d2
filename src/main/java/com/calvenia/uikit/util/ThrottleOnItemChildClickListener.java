package com.calvenia.uikit.util;

import android.os.SystemClock;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * An item child click listener that drops repeated clicks on the same child view within
 * {@link ThrottleClickListener#INTERVAL} ms and hands the others to
 * {@link #onThrottleItemChildClick(int)}.
 */
public interface ThrottleOnItemChildClickListener extends OnItemChildClickListener {
    /**
     * Time of the last handled click per child view.
     */
    Map<View, Long> CLICK_TIMES = new WeakHashMap<>();

    void onThrottleItemChildClick(int position);

    @Override
    default void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        long now = SystemClock.elapsedRealtime();
        Long last = CLICK_TIMES.get(view);
        if (last != null && now - last < ThrottleClickListener.INTERVAL) {
            return;
        }
        CLICK_TIMES.put(view, now);
        onThrottleItemChildClick(position);
    }
}
