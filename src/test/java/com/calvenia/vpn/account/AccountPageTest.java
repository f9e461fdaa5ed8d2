/*
 * Sets up a server user with a plan, traffic and a wallet balance, logs in through
 * VerifyRepository and opens the account page from the drawer. It checks the shown plan and
 * balance, the copying of the account name, and where each link leads. It then reopens the page
 * after making the plan lifelong, and again after moving the expiry a week back, to check how the
 * time row changes.
 */
package com.calvenia.vpn.account;

import static com.calvenia.vpn.account.AccountFlow.tapOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import com.calvenia.datacenter.repository.VerifyRepository;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.AccountActivity;
import com.calvenia.vpn.ui.AgentActivity;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.WalletActivity;
import com.calvenia.vpn.ui.login.LoginActivity;
import com.jsdata.phase.app.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The account page opened from the drawer: the stand-in's plan, traffic and wallet, and its links. */
@RunWith(AppTestRunner.class)
public class AccountPageTest {
    private static final String ALICE = "alice@example.com";
    /**
     * Bytes in one gigabyte (1024³), used to give the server its traffic figures.
     */
    private static final long GB = 1024L * 1024 * 1024;
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void accountPageShowsThePlanAndLeadsOn() throws Exception {
        flow.server.setBillingType(2);
        flow.server.addUser(ALICE, "secret123");
        // Rounds now down to a whole minute and adds three days, so the expiry formats to the same
        // yyyy-MM-dd HH:mm text the page shows. For example, a now of 10:07:42 gives an expiry
        // three days later at 10:07:00.
        long expire = (System.currentTimeMillis() / 60000 + 3 * 24 * 60) * 60000;
        // 10 GB of traffic with 1.5 GB used (3 * GB / 2), which the page shows as "1.5GB" and
        // "/10GB".
        flow.server.setEntitlement(ALICE, expire, 10 * GB, 3 * GB / 2);
        // The balance "12.5" is shown with two decimals and a yuan sign, as "¥12.50".
        flow.server.setBalance(ALICE, "12.5");
        Activity main = flow.home();
        // Logging in once home is up, then idling, lets the drawer pick up the user before it is
        // opened.
        VerifyRepository.getInstance().loginByPassword(ALICE, "secret123");
        AppFlow.idle();
        View mine = AccountFlow.openDrawer(main);
        AppFlow.waitUntil("the drawer shows alice", () -> AppFlow.visibleTexts(mine).contains(ALICE));

        Activity account = flow.open(AccountFlow.tapStarts(flow, mine, R.id.cl_info));
        assertTrue(account instanceof AccountActivity);
        View page = account.getWindow().getDecorView();
        String expires = "Expires " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(expire));
        AppFlow.waitUntil("the plan and the wallet show", () -> AppFlow.visibleTexts(page).contains("¥12.50")
                && AppFlow.visibleTexts(page).contains("1.5GB"));
        List<String> texts = AppFlow.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains(ALICE));
        assertTrue(texts.toString(), texts.contains("Account: " + ALICE));
        assertTrue(texts.toString(), texts.contains("/10GB"));
        assertTrue(texts.toString(), texts.contains(expires));

        AccountFlow.pause();
        account.findViewById(R.id.tv_account).performClick();
        ClipboardManager clipboard = (ClipboardManager) flow.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ALICE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppFlow.waitUntil("the copy is confirmed", () -> "Copied".equals(ShadowToast.getTextOfLatestToast()));

        tapOpens(flow, page, R.id.cl_vip, ShopActivity.class);
        tapOpens(flow, page, R.id.cl_wallet, WalletActivity.class);
        tapOpens(flow, page, R.id.cl_agent, AgentActivity.class);
        tapOpens(flow, page, R.id.btn_login, LoginActivity.class);

        // A lifelong plan replaces the expiry on the next visit.
        flow.server.setLifelong(ALICE, true);
        // tapStarts pauses first, so the earlier taps' throttle has passed before cl_info is
        // tapped again.
        Activity again = flow.open(AccountFlow.tapStarts(flow, mine, R.id.cl_info));
        AppFlow.waitUntil("the lifelong plan shows", () -> AppFlow.visibleTexts(again.getWindow().getDecorView()).contains("Lifetime membership"));

        // Time over with traffic left: the traffic stays shown and the expired time row goes.
        flow.server.setLifelong(ALICE, false);
        // Moves the expiry seven days back, to four days before now, while the traffic figures
        // stay the same.
        flow.server.setEntitlement(ALICE, expire - 7 * 24 * 3600_000L, 10 * GB, 3 * GB / 2);
        Activity expired = flow.open(AccountFlow.tapStarts(flow, mine, R.id.cl_info));
        AppFlow.waitUntil("only the traffic shows", () -> expired.findViewById(R.id.tv_vip_time).getVisibility() == View.GONE
                && expired.findViewById(R.id.tv_data_used).getVisibility() == View.VISIBLE);
    }
}
