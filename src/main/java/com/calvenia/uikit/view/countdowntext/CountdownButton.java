/*
 * Hands all countdown work to a CountdownTextHelper built over this button; each interface setter
 * writes straight into that helper's fields.
 */
package com.calvenia.uikit.view.countdowntext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that counts down after {@link #startCountdown()} (e.g. a confirm button that stays
 * disabled for a few seconds).
 */
public class CountdownButton extends AppCompatButton implements ICountdownTextView {
    /**
     * Made after super has applied the XML attributes, so the helper takes the layout's text as
     * its default text.
     */
    public final CountdownTextHelper helper;

    public CountdownButton(Context context) {
        this(context, null);
    }

    public CountdownButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public CountdownButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new CountdownTextHelper(this);
    }

    @Override
    public void startCountdown() {
        // Clears any pending tick first, so calling it during a countdown starts again from the
        // total time.
        helper.start();
    }

    @Override
    public void setTotalTime(int totalTime) {
        // Read only by the next start, which copies it into remainTime; a running countdown keeps
        // its count.
        helper.totalTime = totalTime;
    }

    @Override
    public void setCountdownTextGenerator(CountdownTextGenerator generator) {
        helper.generator = generator;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending tick ends the helper's chain of self-posts, so it stops running
        // while the view is off screen.
        removeCallbacks(helper);
        super.onDetachedFromWindow();
    }
}
