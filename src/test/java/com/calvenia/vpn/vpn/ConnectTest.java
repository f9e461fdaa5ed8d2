/*
 * Picks a server from the list, then drives the home switch through the VPN permission screen, a
 * connect, a disconnect, a reconnect and an engine stop that comes from outside the app.
 * VpnFlow.home opens home with a logged-in user and the permission already granted, and the test
 * then takes the permission away for the first connect only. Most steps wait on the UI or on
 * ClashService instead of asserting at once, because each tap starts work that finishes later.
 */
package com.calvenia.vpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.github.kr328.clash.core.Clash;
import com.github.kr328.clash.service.ClashService;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVpnService;

/**
 * A server picked in the list shows on home; the switch connects through the VPN permission screen
 * with that server, disconnects, and follows the engine when the system stops it.
 */
@RunWith(AppTestRunner.class)
public class ConnectTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void pickedServerConnectsAndSwitchFollowsEngine() throws Exception {
        MainActivity main = VpnFlow.home(flow);
        TextView server = main.findViewById(R.id.tv_server);
        TextView label = main.findViewById(R.id.tv_switch);
        // Before any pick, the server field holds the placeholder string resource and not a server
        // name.
        assertEquals(main.getString(R.string.app_home_server), server.getText().toString());
        assertEquals("Connect", label.getText().toString());

        VpnFlow.tap(main.findViewById(R.id.ll_server));
        ServerListActivity list = (ServerListActivity) flow.next();
        RecyclerView rows = list.findViewById(R.id.rv_content);
        // The list loads its servers after it opens, so rows are tapped only once both are in the
        // adapter.
        AppFlow.waitUntil("the servers show", () -> rows.getAdapter().getItemCount() == 2);
        VpnFlow.tapRow(rows, 0);
        AppFlow.waitUntil("the list closes", list::isFinishing);
        AppFlow.waitUntil("home shows the server", () -> "United States 1".equals(server.getText().toString()));

        Intent permission = new Intent("android.net.vpn.PREPARE");
        // A non-null prepare result tells VpnService.prepare that permission is still needed, so
        // the switch must ask for that intent instead of starting the engine.
        ShadowVpnService.setPrepareResult(permission);
        VpnFlow.tap(main.findViewById(R.id.fl_switch));
        // This is a one-element array so the lambda can keep the intent it found, since a captured
        // local must be effectively final.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        AppFlow.waitUntil("the permission screen is asked for", () -> (asked[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && permission.getAction().equals(asked[0].intent.getAction()));
        // The engine must not start while the permission screen is still unanswered.
        assertFalse(ClashService.isRunning());
        // The result is reset to null before RESULT_OK is delivered, so later prepare checks see
        // the permission as granted; the reconnect further down therefore goes straight to the
        // engine.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(asked[0].intent, Activity.RESULT_OK, null);
        AppFlow.waitUntil("the engine runs", () -> ClashService.isRunning() && label.isSelected());
        assertEquals("Disconnect", label.getText().toString());
        // The picked server reaches the engine as the selection of group ClashConfigManager.GROUP.
        assertEquals("United States 1", Clash.getSelected(ClashConfigManager.GROUP));

        VpnFlow.tap(main.findViewById(R.id.fl_switch));
        AppFlow.waitUntil("the engine stops", () -> !ClashService.isRunning() && !label.isSelected());
        assertEquals("Connect", label.getText().toString());

        VpnFlow.tap(main.findViewById(R.id.fl_switch));
        AppFlow.waitUntil("the engine runs again", () -> ClashService.isRunning() && label.isSelected());
        ClashService.stop(main); // the system ends the VPN
        // The service is stopped without the switch, so this checks that the switch tracks the
        // engine's state rather than its own taps.
        AppFlow.waitUntil("the switch follows", () -> !label.isSelected());
    }
}
