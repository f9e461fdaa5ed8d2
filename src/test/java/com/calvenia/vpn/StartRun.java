package com.calvenia.vpn;

import android.app.Activity;
import com.calvenia.vpn.ui.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The README's start command (not part of the test run): the app started from its launcher
 * intent against the API stand-in, printing the screen it reaches and what that screen shows.
 */
@RunWith(AppTestRunner.class)
public class StartRun {
    @Test
    public void start() throws Exception {
        AppFlow flow = new AppFlow().start();
        try {
            flow.launch();
            Activity main = flow.next();
            AppFlow.waitUntil("the home screen", () -> main instanceof MainActivity);
            AppFlow.idle();
            System.out.println("Reached: " + main.getClass().getName());
            for (String text : AppFlow.visibleTexts(main.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            flow.stop();
        }
    }
}
