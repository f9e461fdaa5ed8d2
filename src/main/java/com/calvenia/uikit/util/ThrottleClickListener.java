package com.calvenia.uikit.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A click listener that drops repeated clicks on the same view within {@link #INTERVAL} ms.
 * Implementers handle clicks in {@link #onThrottleClick(View)}.
 */
public interface ThrottleClickListener extends View.OnClickListener {
    /**
     * Minimum time between two handled clicks on one view, in milliseconds.
     */
    long INTERVAL = 500L;

    /**
     * Time of the last handled click per view (weak keys, so views are not kept alive).
     */
    Map<View, Long> CLICK_TIMES = new WeakHashMap<>();

    void onThrottleClick(View v);

    @Override
    default void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        Long last = CLICK_TIMES.get(v);
        if (last != null && now - last < INTERVAL) {
            return;
        }
        CLICK_TIMES.put(v, now);
        onThrottleClick(v);
    }
}
