/*
 * Opens the invite screen from home with the server's invite promotion left as it is (other tests
 * turn it off), and checks that the rules dialog appears on the first visit only. The dialog text
 * must include the user's invite code, and confirm must close it. Robolectric's dialog record is
 * then reset and the screen reopened, to see that no dialog comes up by itself. The promotion
 * layout's rules link and friends link are tapped last. open taps home's invite icon and returns
 * the activity that tap started.
 */
package com.calvenia.vpn.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.InviteDetailActivity;
import com.calvenia.vpn.ui.dialog.InviteActivityRuleDialog;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.wallet.WalletFlow;
import com.jsdata.phase.app.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Invite in a promotion: its layout, the rules dialog once (confirm closes it), the rules link, the invited friends. */
@RunWith(AppTestRunner.class)
public class InvitePromotionTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void promotionRulesShownOnce() throws Exception {
        MainActivity home = WalletFlow.loggedInHome(flow);
        // The code is fetched before the screen opens, so both the dialog text and the code view
        // can be compared with it.
        String code = WalletFlow.inviteCode(flow);
        Activity invite = open(home);
        // The dialog appears after the screen loads, so the test waits on the latest dialog's type
        // instead of reading it at once.
        AppFlow.waitUntil("the rules dialog", () -> ShadowDialog.getLatestDialog() instanceof InviteActivityRuleDialog);
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals("Share your invite code " + code + " with friends to take part.",
                ((TextView) rules.findViewById(R.id.tv_desc)).getText().toString());
        assertTrue(AppFlow.visibleTexts(rules.findViewById(R.id.rv_content)).contains("Invite a friend"));
        rules.findViewById(R.id.btn_confirm).performClick();
        assertFalse(rules.isShowing());
        assertEquals(code, ((TextView) invite.findViewById(R.id.tv_code)).getText().toString());
        // In the promotion layout the plain screen's friends link is hidden; the promotion's own
        // link, tv_body_invite_detail, is used below.
        assertEquals(View.GONE, invite.findViewById(R.id.tv_invite_detail).getVisibility());

        // Clears the latest-dialog record, so a null below means no new dialog rather than a stale
        // reference to the first one.
        ShadowDialog.reset();
        // 600 ms is beyond the 500 ms window in which the app drops repeated taps, as
        // LoginFlow.tap also relies on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // taps apart, past the throttle
        Activity again = open(home);
        // tv_code may be absent until the promotion layout is in place, hence the null check
        // before its text is read.
        AppFlow.waitUntil("the promotion layout", () -> again.findViewById(R.id.tv_code) != null
                && ((TextView) again.findViewById(R.id.tv_code)).getText().length() > 0);
        // Checked before the rules link is tapped, so the dialog seen next can only be the one the
        // link opened.
        assertEquals("shown once", null, ShadowDialog.getLatestDialog());
        again.findViewById(R.id.tv_activity_rule).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InviteActivityRuleDialog);
        again.findViewById(R.id.tv_body_invite_detail).performClick();
        assertEquals(InviteDetailActivity.class, flow.next().getClass());
    }

    /**
     * Each call taps the icon again, so every visit is a fresh invite screen, which is what the
     * shown-once check needs.
     */
    private Activity open(MainActivity home) {
        home.findViewById(R.id.iv_invite).performClick();
        return flow.next();
    }
}
