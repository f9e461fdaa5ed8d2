/*
 * Logs in as a guest once home is up, checks the drawer's register entry, then buys a plan through
 * the exchange dialog with a card key issued by the test server. Once the plan reaches
 * SelfInfoProxy, the account page still offers register. Its login button and the drawer's both
 * show a one-button dialog saying switching is blocked, and no login screen starts.
 */
package com.calvenia.vpn.account;

import static com.calvenia.vpn.account.AccountFlow.tapOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.LinkAccountActivity;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import com.calvenia.vpn.ui.dialog.ExchangeDialog;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A guest: the register path from the drawer and the account page, and no switching once paid. */
@RunWith(AppTestRunner.class)
public class GuestAccountTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void paidGuestMayRegisterButNotSwitch() throws Exception {
        Activity main = flow.home();
        VerifyRepository.getInstance().loginAsGuest();
        AppFlow.idle();
        View mine = AccountFlow.openDrawer(main);
        // Waits for the register button to become visible, which marks that the guest login has
        // reached the drawer.
        AppFlow.waitUntil("the drawer shows the guest", () -> mine.findViewById(R.id.btn_register).getVisibility() == View.VISIBLE);
        tapOpens(flow, mine, R.id.btn_register, LinkAccountActivity.class);

        // The guest buys a plan with a card key from the drawer's exchange row.
        ExchangeDialog exchange = AccountFlow.tapShows(mine, R.id.cl_exchange, ExchangeDialog.class);
        ((EditText) exchange.findViewById(R.id.et_code)).setText(flow.server.issueCardKey("time_month"));
        exchange.findViewById(R.id.btn_bind).performClick();
        // A non-zero node class is taken as the sign that the bought plan has reached the app's
        // self info.
        AppFlow.waitUntil("the plan reaches the app", () -> SelfInfoProxy.getInstance().info.getNode_class() != 0);

        Activity account = flow.open(AccountFlow.tapStarts(flow, mine, R.id.cl_info));
        View page = account.getWindow().getDecorView();
        tapOpens(flow, page, R.id.btn_register, LinkAccountActivity.class);
        CommonWhiteDialog prevented = AccountFlow.tapShows(page, R.id.btn_login, CommonWhiteDialog.class);
        assertEquals("Switch account", prevented.titleView.getText().toString());
        assertTrue(prevented.contentView.getText().toString().startsWith("You are using a guest account with a paid plan."));
        // The dialog offers no cancel, only an OK confirm.
        assertEquals(View.GONE, prevented.cancelButton.getVisibility());
        assertEquals("OK", prevented.confirmButton.getText().toString());
        AppFlow.idle();
        // Idling first lets any posted start run, so the null shows that no activity was started
        // at all.
        assertNull("no login screen", shadowOf(flow.app).getNextStartedActivity());
        // Dismissed so that the drawer tap below waits for a newly shown dialog, since tapShows
        // also requires isShowing.
        prevented.dismiss();

        // The drawer's switch button refuses the same way.
        AccountFlow.tapShows(mine, R.id.btn_login, CommonWhiteDialog.class);
        AppFlow.idle();
        assertNull("no login screen", shadowOf(flow.app).getNextStartedActivity());
    }
}
