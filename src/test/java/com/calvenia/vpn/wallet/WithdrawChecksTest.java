/*
 * Opens the withdraw form through the wallet and checks the tip built from the configured minimum.
 * It then taps submit with inputs that each pass one more check, and reads the toast that every
 * tap leaves. An empty amount, a malformed one, one below the minimum and a missing address are
 * each refused with their own message. No dialog may appear at the end, so none of these refusals
 * reached the confirm step.
 */
package com.calvenia.vpn.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.jsdata.phase.app.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The withdraw form's minimum from the config and its checks, in order, each with its message. */
@RunWith(AppTestRunner.class)
public class WithdrawChecksTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void checksStopTheWithdrawWithTheirMessages() throws Exception {
        Activity account = WalletFlow.accountPage(flow);
        Activity withdraw = WalletFlow.tap(flow, WalletFlow.tap(flow, account, R.id.cl_wallet), R.id.btn_withdraw);
        assertEquals("The minimum withdrawal is 10.00. It arrives within 1–3 working days.",
                ((TextView) withdraw.findViewById(R.id.tv_tip)).getText().toString());
        EditText amount = withdraw.findViewById(R.id.et_amount);
        EditText address = withdraw.findViewById(R.id.et_address);
        // The checks are run only once the form has finished loading, which the address field
        // signals by turning enabled.
        AppFlow.waitUntil("the address field opens", address::isEnabled);

        assertEquals("Enter the amount", tap(withdraw));
        // "1.2.3" has two decimal points, so it is not a number at all.
        amount.setText("1.2.3");
        assertEquals("Enter a valid amount", tap(withdraw));
        // 9.99 is one cent below the 10.00 minimum.
        amount.setText("9.99");
        assertEquals("The amount must be at least 10.00", tap(withdraw));
        // 10 equals the minimum and passes, so the address check is the next one to fail.
        amount.setText("10");
        assertEquals("Enter your USDT address", tap(withdraw));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Taps submit once and returns that tap's toast text; the reset beforehand makes a tap without
     * a toast return null instead of the previous message.
     */
    private static String tap(Activity withdraw) {
        ShadowToast.reset();
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // taps apart, past the throttle
        return ShadowToast.getTextOfLatestToast();
    }
}
