/*
 * Logs in a user without a plan, opens the server list and exercises three of its tools: the
 * member lock, the delay test and the label filter. The user is added and logged in through the
 * repository after home shows, so the list reads that user when it opens. Each check waits on the
 * rows or dialogs, because the list fills in after it opens.
 */
package com.calvenia.vpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.calvenia.datacenter.repository.VerifyRepository;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The server list's lock, delay test and label filter. */
@RunWith(AppTestRunner.class)
public class ServerListToolsTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void lockDelayTestAndLabelFilter() throws Exception {
        MainActivity main = flow.home();
        flow.server.addUser(VpnFlow.ACCOUNT, VpnFlow.PASSWORD);
        // All three entitlement values are zero, which makes this a user without a plan.
        flow.server.setEntitlement(VpnFlow.ACCOUNT, 0, 0, 0); // no plan
        VerifyRepository.getInstance().loginByPassword(VpnFlow.ACCOUNT, VpnFlow.PASSWORD);
        VpnFlow.tap(main.findViewById(R.id.ll_server));
        ServerListActivity list = (ServerListActivity) flow.next();
        RecyclerView rows = list.findViewById(R.id.rv_content);
        RecyclerView filters = list.findViewById(R.id.rv_filter);
        AppFlow.waitUntil("the servers show", () -> rows.getAdapter().getItemCount() == 2);
        // Without a label picked, three filter entries show.
        AppFlow.waitUntil("the three filters show", () -> filters.getAdapter().getItemCount() == 3);

        // "United States 2" is for members only: locked, and a user without a plan is asked to buy
        assertEquals(View.VISIBLE, VpnFlow.row(rows, 1).findViewById(R.id.iv_lock).getVisibility());
        // Row 0 is unlocked and row 1 carries the lock icon.
        assertEquals(View.GONE, VpnFlow.row(rows, 0).findViewById(R.id.iv_lock).getVisibility());
        VpnFlow.tapRow(rows, 1);
        Dialog vipOnly = VpnFlow.dialog();
        // Tapping the locked row shows the members-only dialog instead of selecting the server.
        assertTrue(AppFlow.visibleTexts(vipOnly.getWindow().getDecorView()).contains(list.getString(R.string.app_server_list_vip_only)));
        vipOnly.dismiss();
        // The list stays open, unlike the unlocked pick in ConnectTest, where the list finishes.
        assertFalse(list.isFinishing());

        // delay: each node is reached (the nodes point at this machine)
        VpnFlow.tap(list.findViewById(R.id.iv_test));
        AppFlow.waitUntil("the delay shows", () -> {
            TextView delay = VpnFlow.row(rows, 1).findViewById(R.id.tv_delay);
            // Row 1, the locked server, also gets a delay, shown as digits plus " ms", for example
            // "42 ms".
            return delay.getText().toString().matches("\\d+ ms");
        });

        // filter by label: "Streaming" holds only the first group
        VpnFlow.tap(list.findViewById(R.id.cl_label));
        Dialog labels = VpnFlow.dialog();
        // Row 1 of the label dialog is the label shown as "Streaming" below.
        VpnFlow.tapRow(labels.findViewById(R.id.rv_content), 1);
        AppFlow.waitUntil("the label applies", () -> "Streaming".equals(((TextView) list.findViewById(R.id.tv_label)).getText().toString()));
        // The filter entries drop from three to one.
        AppFlow.waitUntil("the filters narrow to one", () -> filters.getAdapter().getItemCount() == 1);
        // The label dialog closes by itself once a label is picked.
        assertTrue(!labels.isShowing());
    }
}
