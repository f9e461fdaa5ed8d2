package com.calvenia.uikit.util;

import android.os.SystemClock;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * An item click listener that drops repeated clicks on one adapter within
 * {@link ThrottleClickListener#INTERVAL} ms and hands the others to
 * {@link #onThrottleItemClick(int)}.
 */
public interface ThrottleOnItemClickListener extends OnItemClickListener {
    /**
     * Time of the last handled item click per adapter.
     */
    Map<BaseQuickAdapter<?, ?>, Long> CLICK_TIMES = new WeakHashMap<>();

    void onThrottleItemClick(int position);

    @Override
    default void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        long now = SystemClock.elapsedRealtime();
        Long last = CLICK_TIMES.get(adapter);
        if (last != null && now - last < ThrottleClickListener.INTERVAL) {
            return;
        }
        CLICK_TIMES.put(adapter, now);
        onThrottleItemClick(position);
    }
}
