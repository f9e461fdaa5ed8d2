package com.calvenia.uikit.util;

import android.os.SystemClock;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.WeakHashMap;

/**
 * A clickable span that drops repeated clicks on the same text view within
 * {@link ThrottleClickListener#INTERVAL} ms and hands the others to {@link #onClick()}.
 * Subclasses create {@link #clickTimes} in their constructor.
 */
public abstract class ThrottleClickSpan extends ClickableSpan {
    /**
     * Time of the last handled click per widget.
     */
    public WeakHashMap<View, Long> clickTimes;

    public abstract void onClick();

    @Override
    public final void onClick(@NonNull View widget) {
        long now = SystemClock.elapsedRealtime();
        Long last = clickTimes.get(widget);
        if (last != null && now - last < ThrottleClickListener.INTERVAL) {
            return;
        }
        clickTimes.put(widget, now);
        onClick();
    }
}
