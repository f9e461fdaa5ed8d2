/*
 * Drives a logged-in user from the account page to the wallet's balance details and checks how the
 * list pages. The test makes 25 balance changes on flow.server, each adding one entry. The list
 * first holds 20 entries with the newest on top, and a load-more brings in the other 5. After one
 * more change, a pull-down refresh replaces the list with a new first page that starts with that
 * change.
 */
package com.calvenia.vpn.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.BalanceDetailActivity;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Wallet → balance details: the first 20 entries, newest first; more on pull-up; pull-down reloads. */
@RunWith(AppTestRunner.class)
public class BalanceDetailTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void pagesOfBalanceEntries() throws Exception {
        Activity account = WalletFlow.accountPage(flow);
        // Going from 1 up to 24 makes 24 entries of +1.00; with the drop to 20.5 that gives 25
        // entries, more than one page of 20.
        for (int i = 1; i <= 24; i++) {
            flow.server.setBalance(WalletFlow.ACCOUNT, String.valueOf(i)); // +1.00 each
        }
        flow.server.setBalance(WalletFlow.ACCOUNT, "20.5"); // -3.50, the newest
        Activity details = WalletFlow.tap(flow, WalletFlow.tap(flow, account, R.id.cl_wallet), R.id.tv_detail);
        assertEquals(BalanceDetailActivity.class, details.getClass());
        RecyclerView list = details.findViewById(R.id.rv_content);
        AppFlow.waitUntil("the first page", () -> list.getAdapter().getItemCount() == 20);
        // Each row's visible texts are read in order: the entry type, its time, then the signed
        // amount.
        List<String> first = AppFlow.visibleTexts(list.getChildAt(0));
        assertEquals("Adjustment", first.get(0));
        assertTrue(first.toString(), first.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("-3.50", first.get(2));
        assertEquals("+1.00", AppFlow.visibleTexts(list.getChildAt(1)).get(2));

        SmartRefreshLayout refresh = details.findViewById(R.id.srl_refresh);
        refresh.autoLoadMore();
        // 25 total minus the 20 already shown leaves 5 for the second page.
        AppFlow.waitUntil("the rest", () -> list.getAdapter().getItemCount() == 25);

        // 30 − 20.5 = +9.50, which the refreshed first page must show on top.
        flow.server.setBalance(WalletFlow.ACCOUNT, "30");
        // The refresh is started only after the load-more has settled back to RefreshState.None,
        // so the two loads do not overlap.
        AppFlow.waitUntil("the load ends", () -> refresh.getState() == RefreshState.None);
        refresh.autoRefresh();
        // The count falling back to 20 shows the list was replaced rather than appended to.
        AppFlow.waitUntil("the new first page", () -> list.getAdapter().getItemCount() == 20
                && "+9.50".equals(AppFlow.visibleTexts(list.getChildAt(0)).get(2)));
    }
}
