/*
 * With billing type 1 and exchange on in the server, logs a user in and opens the drawer. It
 * checks the user name, the account line, the traffic and exchange rows and the unread dot, then
 * taps each entry. Screen entries must start their activity, help and subscribe must start view
 * intents with the server's help page and a ticket in the link, and exchange and bind must show
 * their dialogs. Finally it opens messages and checks that the unread marks on the drawer and the
 * home menu clear.
 */
package com.calvenia.vpn.account;

import static com.calvenia.vpn.account.AccountFlow.tapOpens;
import static com.calvenia.vpn.account.AccountFlow.tapShows;
import static com.calvenia.vpn.account.AccountFlow.tapStarts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.AccountActivity;
import com.calvenia.vpn.ui.MessageActivity;
import com.calvenia.vpn.ui.SettingActivity;
import com.calvenia.vpn.ui.TrafficActivity;
import com.calvenia.vpn.ui.dialog.BindDialog;
import com.calvenia.vpn.ui.dialog.ExchangeDialog;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.calvenia.vpn.ui.order.OrderActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.jsdata.phase.app.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The mine drawer of a logged-in user: what it shows, and where each entry leads. */
@RunWith(AppTestRunner.class)
public class MineDrawerTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void drawerShowsTheUserAndEachEntryOpensItsScreen() throws Exception {
        flow.server.setBillingType(1);
        flow.server.setExchangeEnabled(true);
        Activity main = flow.loggedInHome("alice@example.com", "secret123");
        View mine = AccountFlow.openDrawer(main);
        View unread = mine.findViewById(R.id.vw_msg_unread);
        // Waits for both rows before reading the texts, so the assertions below see the loaded
        // drawer.
        AppFlow.waitUntil("the unread dot and the exchange row show", () -> unread.getVisibility() == View.VISIBLE
                && mine.findViewById(R.id.cl_exchange).getVisibility() == View.VISIBLE);
        List<String> texts = AppFlow.visibleTexts(mine);
        assertTrue(texts.toString(), texts.contains("alice@example.com"));
        assertTrue(texts.toString(), texts.contains("Account: alice@example.com"));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.cl_traffic).getVisibility());
        // The login prompt group is hidden for a logged-in user.
        assertEquals(View.GONE, mine.findViewById(R.id.grp_login).getVisibility());

        // The pause lets the throttle of earlier taps pass, so this click is not dropped.
        AccountFlow.pause();
        mine.findViewById(R.id.tv_account).performClick();
        ClipboardManager clipboard = (ClipboardManager) flow.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("alice@example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppFlow.waitUntil("the copy is confirmed", () -> "Copied".equals(ShadowToast.getTextOfLatestToast()));

        tapOpens(flow, mine, R.id.cl_info, AccountActivity.class);
        tapOpens(flow, mine, R.id.ll_order, OrderActivity.class);
        tapOpens(flow, mine, R.id.ll_invite, InviteActivity.class);
        tapOpens(flow, mine, R.id.cl_traffic, TrafficActivity.class);
        tapOpens(flow, mine, R.id.cl_service, WebActivity.class);
        tapOpens(flow, mine, R.id.cl_setting, SettingActivity.class);
        // Help leaves the app: its intent is ACTION_VIEW on the server's base URL plus
        // /pages/help.html.
        Intent help = tapStarts(flow, mine, R.id.cl_help);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(flow.server.getBaseUrl() + "/pages/help.html", help.getDataString());
        Intent subscribe = tapStarts(flow, mine, R.id.cl_subscribe);
        // Only the presence of a ticket parameter is checked, not its value.
        assertTrue(subscribe.getDataString(), subscribe.getDataString().contains("ticket="));
        // Each dialog is dismissed so the next tapShows waits for a new one.
        tapShows(mine, R.id.cl_exchange, ExchangeDialog.class).dismiss();
        tapShows(mine, R.id.ll_bind, BindDialog.class).dismiss();
        tapOpens(flow, mine, R.id.btn_login, LoginActivity.class);

        // Messages: the stand-in's list, and the unread count is cleared on the drawer.
        Activity messages = flow.open(AccountFlow.tapStarts(flow, mine, R.id.cl_msg));
        assertTrue(messages instanceof MessageActivity);
        AppFlow.waitUntil("the messages show", () -> AppFlow.visibleTexts(messages.getWindow().getDecorView()).contains("Welcome"));
        assertTrue(AppFlow.visibleTexts(messages.getWindow().getDecorView()).contains("Your account alice@example.com is ready."));
        // Opening the messages screen clears the unread count, so both the drawer dot and the home
        // menu's dot must disappear.
        AppFlow.waitUntil("the unread dot is cleared", () -> unread.getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.vw_menu_unread).getVisibility());
    }
}
