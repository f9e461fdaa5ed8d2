/*
 * Draws the home lottery three times as the server's state changes: first a normal draw that wins,
 * then with all prizes drawn, then with the lottery outside its period. Before each tap, draw
 * advances the main looper 600 ms so the tap is not dropped as a repeat. It then waits until the
 * latest dialog is the expected class. text reads a result dialog's rule-content text. The
 * remaining prize total is summed after the win and again at the end, so the two non-winning draws
 * must leave it unchanged.
 */
package com.calvenia.vpn.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.dialog.LotteryCompletedDialog;
import com.calvenia.vpn.ui.dialog.LotteryNotDuringDialog;
import com.calvenia.vpn.ui.dialog.LotterySuccessDialog;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.wallet.WalletFlow;
import com.jsdata.phase.app.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Home → lottery (logged in, the check passes): a prize, none left, and out of its period as the stand-in changes. */
@RunWith(AppTestRunner.class)
public class LotteryTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void lotteryResults() throws Exception {
        MainActivity home = WalletFlow.loggedInHome(flow);
        View lottery = home.findViewById(R.id.lav_lottery);
        // The button may not be visible right away, so the test waits for it before the first tap.
        AppFlow.waitUntil("the lottery button", () -> lottery.getVisibility() == View.VISIBLE);

        Dialog won = draw(lottery, LotterySuccessDialog.class);
        // The sum of every prize's remaining count after the win; counts 3 and 5 would give 8. The
        // last assertion expects the same total after two draws that award nothing.
        int left = flow.server.getPrizeCounts().values().stream().mapToInt(Integer::intValue).sum();
        String content = ((TextView) won.findViewById(R.id.tv_content)).getText().toString();
        // The prize drawn is not fixed, so the content only has to contain the name of some prize
        // in the server's map.
        assertTrue(content, flow.server.getPrizeCounts().keySet().stream().anyMatch(content::contains));
        won.findViewById(R.id.btn_confirm).performClick();
        assertTrue(!won.isShowing());

        flow.server.setLotteryCompleted(true);
        assertEquals("All prizes have been drawn.", text(draw(lottery, LotteryCompletedDialog.class)));
        // The completed flag stays on from here. With both flags set, the draw is expected to give
        // the not-running dialog.
        flow.server.setLotteryNotDuring(true);
        assertEquals("The lottery is not running now.", text(draw(lottery, LotteryNotDuringDialog.class)));
        // After the out-of-period result, home hides the lottery button.
        AppFlow.waitUntil("the lottery button hides", () -> lottery.getVisibility() == View.GONE);
        assertEquals(left, flow.server.getPrizeCounts().values().stream().mapToInt(Integer::intValue).sum());
    }

    private static Dialog draw(View lottery, Class<? extends Dialog> result) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // taps apart, past the throttle
        lottery.performClick();
        // Waiting on the dialog's class, not just on any dialog, keeps the previous draw's dialog
        // from satisfying the wait.
        AppFlow.waitUntil(result.getSimpleName(), () -> result.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_rule_content)).getText().toString();
    }
}
