/*
 * Goes from the account page to the agent page for an agent with one invitee and checks the
 * ratios, the intro, the invite button and the rebate list. It then clears the account's agent
 * flag on the flow's server and reopens the page. The second visit shows "Not an agent yet", hides
 * invite and shows the service button, which opens a web page.
 */
package com.calvenia.vpn.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.RebateDetailActivity;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.jsdata.phase.app.R;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Account → agent: the ratios, intro, invite and rebates; no longer an agent, "none" and the service button. */
@RunWith(AppTestRunner.class)
public class AgentTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void agentOverviewAndRebates() throws Exception {
        Activity account = WalletFlow.accountPage(flow);
        // One invitee with a plan, so that exactly one rebate row is expected.
        WalletFlow.invitee(flow, "friend@example.com", "time_month");
        Activity agent = WalletFlow.tap(flow, account, R.id.cl_agent);
        TextView first = agent.findViewById(R.id.tv_rebate_ratio_first);
        TextView intro = agent.findViewById(R.id.tv_intro);
        // The ratios and intro load after the page opens, so the test waits for both.
        AppFlow.waitUntil("the ratios and intro", () -> first.isShown() && intro.getText().length() > 0);
        assertEquals("30%", first.getText().toString());
        assertEquals("20%", ((TextView) agent.findViewById(R.id.tv_rebate_ratio_renewal)).getText().toString());
        assertTrue(intro.getText().toString().startsWith("Invite friends with your code"));
        // The service button stays hidden while the user is an agent.
        assertEquals(View.GONE, agent.findViewById(R.id.ibtn_service).getVisibility());
        assertEquals(InviteActivity.class, WalletFlow.tap(flow, agent, R.id.ibtn_invite).getClass());

        Activity rebates = WalletFlow.tap(flow, agent, R.id.tv_rebate_detail);
        assertEquals(RebateDetailActivity.class, rebates.getClass());
        RecyclerView list = rebates.findViewById(R.id.rv_content);
        // The invitee gives exactly one rebate row.
        AppFlow.waitUntil("the rebate", () -> list.getChildCount() == 1);
        List<String> row = AppFlow.visibleTexts(list.getChildAt(0));
        // The row's texts are the failure message, and the numbers agree: 30% of 9.99 is 2.997,
        // shown as +3.00.
        assertTrue(row.toString(), row.containsAll(List.of("ID: friend@example.com", "9.99", "+3.00", "Rebate 30%")));

        // The agent page is opened again from the account page, so it reads the changed flag.
        flow.server.setAgent(WalletFlow.ACCOUNT, false);
        Activity none = WalletFlow.tap(flow, account, R.id.cl_agent);
        View service = none.findViewById(R.id.ibtn_service);
        // The button becomes visible only once the page has loaded the non-agent state.
        AppFlow.waitUntil("the service button", () -> service.getVisibility() == View.VISIBLE);
        assertEquals("Not an agent yet", ((TextView) none.findViewById(R.id.tv_rebate_ratio)).getText().toString());
        assertEquals(View.GONE, none.findViewById(R.id.ibtn_invite).getVisibility());
        // The service button leads to WebActivity.
        assertEquals(WebActivity.class, WalletFlow.tap(flow, none, R.id.ibtn_service).getClass());
    }
}
