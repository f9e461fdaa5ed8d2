package com.calvenia.uikit.view.countdowntext;

import android.widget.TextView;

/**
 * The countdown of one text view. Posted on the view, each run shows the next second and posts
 * itself again one second later; after the last second it restores the default text and
 * enables the view. While {@link #remainTime} is n the generator is asked for the text of the
 * n+1-th last second, so a total of 60 shows 60, 59, ... 1.
 */
public final class CountdownTextHelper implements Runnable {
    private static final long TICK = 1000L;
    public static final int DEFAULT_TOTAL_TIME = 60;

    public final TextView textView;
    /**
     * The text shown when not counting (the view's text when the helper was made).
     */
    public CharSequence defaultText;
    /**
     * Seconds of a whole countdown.
     */
    public int totalTime = DEFAULT_TOTAL_TIME;
    /**
     * Seconds still to show after the current one.
     */
    public int remainTime;
    public ICountdownTextView.CountdownTextGenerator generator;

    public CountdownTextHelper(TextView textView) {
        this.textView = textView;
        this.defaultText = textView.getText();
    }

    /**
     * Restarts the countdown from {@link #totalTime}.
     */
    public void start() {
        textView.removeCallbacks(this);
        textView.setEnabled(false);
        remainTime = totalTime;
        textView.post(this);
    }

    /**
     * Ends any countdown: the default text is back and the view is enabled.
     */
    public void stop() {
        textView.removeCallbacks(this);
        textView.setText(defaultText);
        textView.setEnabled(true);
    }

    @Override
    public void run() {
        if (remainTime <= 0) {
            stop();
            return;
        }
        remainTime--;
        textView.setText(generator != null ? generator.generateText(this) : (remainTime + 1) + "s");
        textView.postDelayed(this, TICK);
    }
}
