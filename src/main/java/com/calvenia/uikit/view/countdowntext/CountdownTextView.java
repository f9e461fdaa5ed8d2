/*
 * Delegates its countdown to a CountdownTextHelper built over this text view; the interface
 * setters only write into that helper.
 */
package com.calvenia.uikit.view.countdowntext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view (e.g. "Send code") that counts down after {@link #startCountdown()}.
 */
public class CountdownTextView extends AppCompatTextView implements ICountdownTextView {
    /**
     * Built after super applied the XML attributes, so its default text is the text set in the
     * layout.
     */
    public final CountdownTextHelper helper;

    public CountdownTextView(Context context) {
        this(context, null);
    }

    public CountdownTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountdownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new CountdownTextHelper(this);
    }

    @Override
    public void startCountdown() {
        // Any pending tick is removed first, so a second call restarts from the total time.
        helper.start();
    }

    @Override
    public void setTotalTime(int totalTime) {
        // Takes effect at the next start, since start copies it into remainTime.
        helper.totalTime = totalTime;
    }

    @Override
    public void setCountdownTextGenerator(CountdownTextGenerator generator) {
        helper.generator = generator;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending tick, which stops the self-reposting chain while detached.
        removeCallbacks(helper);
        super.onDetachedFromWindow();
    }
}
