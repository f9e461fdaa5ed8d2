/*
 * Opens settings from a logged-in user's drawer and shows the account-cancel dialog. It then
 * advances the main looper clock to check that the confirm button unlocks only once the countdown
 * has run.
 */
package com.calvenia.vpn.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.dialog.CancelAccountDialog;
import com.jsdata.phase.app.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The account-cancel confirmation of the settings: confirm only after its countdown. */
@RunWith(AppTestRunner.class)
public class CancelAccountTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void confirmWaitsForTheCountdown() throws Exception {
        View mine = AccountFlow.openDrawer(flow.loggedInHome("alice@example.com", "secret123"));
        // tapStarts yields the settings intent, and open turns it into a running activity.
        Activity settings = flow.open(AccountFlow.tapStarts(flow, mine, R.id.cl_setting));
        // The settings keep this row hidden; its click is what the dialog hangs on.
        CancelAccountDialog dialog = AccountFlow.tapShows(settings.getWindow().getDecorView(), R.id.cl_cancel_account, CancelAccountDialog.class);
        View confirm = dialog.findViewById(R.id.cbtn_confirm);
        assertFalse(confirm.isEnabled());
        // After 5 s of looper time the button is still off and after 9 s it is on, so the
        // countdown ends after 5 s and no later than 9 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(confirm.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(confirm.isEnabled());
    }
}
