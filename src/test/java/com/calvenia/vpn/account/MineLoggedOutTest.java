/*
 * Opens the drawer without logging in, with billing type 0 and exchange off in the server. It
 * checks that the drawer shows a login prompt while the user name, unread dot, traffic and
 * exchange rows are hidden, and that the messages entry leads to the login screen.
 */
package com.calvenia.vpn.account;

import static com.calvenia.vpn.account.AccountFlow.tapOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The drawer while logged out: the login prompt, no server-gated rows, and entries that lead to login. */
@RunWith(AppTestRunner.class)
public class MineLoggedOutTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void loggedOutDrawerSendsToLogin() throws Exception {
        flow.server.setBillingType(0);
        flow.server.setExchangeEnabled(false);
        View mine = AccountFlow.openDrawer(flow.home());
        List<String> texts = AppFlow.visibleTexts(mine);
        // The stand-in allows guests, so the prompt is a plain login.
        assertTrue(texts.toString(), texts.contains("Log in"));
        assertEquals(View.GONE, mine.findViewById(R.id.tv_username).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.vw_msg_unread).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.cl_traffic).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.cl_exchange).getVisibility());

        // A logged-out tap on messages starts LoginActivity, not the messages screen.
        tapOpens(flow, mine, R.id.cl_msg, LoginActivity.class);
    }
}
