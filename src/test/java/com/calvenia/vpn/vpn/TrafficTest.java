/*
 * Adds 25 traffic entries for the account, opens the traffic screen, and checks paging and refresh
 * through its SmartRefreshLayout. The first page holds 20 entries and load-more adds the other 5.
 * After a new entry is added, refresh reloads only the first page, with the new entry on top and
 * the previous newest moved down one row.
 */
package com.calvenia.vpn.vpn;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.TrafficActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The traffic log loads 20 entries, loads the rest on "load more" and the newest on refresh. */
@RunWith(AppTestRunner.class)
public class TrafficTest {
    /**
     * The shift is an int but fits: 1 << 20 is 1,048,576, which is then widened to long.
     */
    private static final long MB = 1 << 20;
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void trafficLogPagesAndRefreshes() throws Exception {
        MainActivity main = VpnFlow.home(flow);
        for (int i = 1; i <= 25; i++) {
            // Entry i is i MB, from 1 MB up to 25 MB.
            flow.server.addTraffic(VpnFlow.ACCOUNT, i * MB);
        }
        VpnFlow.tap(main.findViewById(R.id.cl_traffic));
        TrafficActivity traffic = (TrafficActivity) flow.next();
        RecyclerView rows = traffic.findViewById(R.id.rv_content);
        SmartRefreshLayout refresh = traffic.findViewById(R.id.srl_refresh);
        AppFlow.waitUntil("a page shows", () -> rows.getAdapter().getItemCount() == 20);
        // Keeps the top row's text to compare after the refresh.
        String newest = text(VpnFlow.row(rows, 0));

        refresh.autoLoadMore();
        // Load-more adds the remaining 5 entries: 20 + 5 = 25.
        AppFlow.waitUntil("the rest shows", () -> rows.getAdapter().getItemCount() == 25);

        flow.server.addTraffic(VpnFlow.ACCOUNT, 700 * MB);
        // The refresh starts only after the layout is back to None, once the load-more has ended.
        AppFlow.waitUntil("the load ends", () -> refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        refresh.autoRefresh();
        AppFlow.waitUntil("the newest page shows", () -> rows.getAdapter().getItemCount() == 20
                && !text(VpnFlow.row(rows, 0)).equals(newest));
        // The refresh shows 20 rows again, not 26, with the new entry first and the previous top
        // row now second.
        assertEquals(newest, text(VpnFlow.row(rows, 1)));
    }

    private static String text(android.view.View row) {
        return ((TextView) row.findViewById(R.id.tv_traffic)).getText().toString();
    }
}
