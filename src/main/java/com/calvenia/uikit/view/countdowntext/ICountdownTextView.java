package com.calvenia.uikit.view.countdowntext;

/**
 * A text view that can count down: while counting it is disabled and shows the text of its
 * generator once a second; at the end it shows its default text again and is enabled.
 */
public interface ICountdownTextView {
    /**
     * Starts counting down from the total time (restarting a running countdown).
     */
    void startCountdown();

    /**
     * Sets the total time, in seconds, of the next countdown.
     */
    void setTotalTime(int totalTime);

    void setCountdownTextGenerator(CountdownTextGenerator generator);

    /**
     * Makes the text shown while counting, from {@link CountdownTextHelper#remainTime}.
     */
    interface CountdownTextGenerator {
        String generateText(CountdownTextHelper helper);
    }
}
