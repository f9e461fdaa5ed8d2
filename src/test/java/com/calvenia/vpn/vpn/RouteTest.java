/*
 * Covers the route toggle on home: a cancelled confirm, a confirmed switch whose server list fails
 * to load and is then reloaded from the tip bar, and a switch back while the engine runs. The flow
 * is stopped partway through to make the load fail and restarted before the retry. The last part
 * checks that the running engine's profile swaps servers without the engine stopping.
 */
package com.calvenia.vpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.datacenter.repository.VPNRepository;
import com.calvenia.uikit.view.IosLikeToggleButton;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.serverlist.ServerListActivity;
import com.github.kr328.clash.service.ClashService;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Switching the route asks first, then loads that route's servers; a failed load reloads from the tip bar;
 * a route changed while connected reaches the running engine.
 */
@RunWith(AppTestRunner.class)
public class RouteTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void routeChangeConfirmedThenServersReloadedAfterFailure() throws Exception {
        MainActivity main = VpnFlow.home(flow);
        IosLikeToggleButton toggle = main.findViewById(R.id.tb_route);
        // The starting route is 0, with the toggle unchecked.
        assertFalse(toggle.checked);

        VpnFlow.tap(main.findViewById(R.id.tv_route_in));
        Dialog confirm = VpnFlow.dialog();
        VpnFlow.tap(confirm.findViewById(R.id.btn_cancel));
        assertEquals(0, VPNRepository.getRoute());
        // Cancelling leaves both the stored route and the toggle unchanged.
        assertFalse(toggle.checked);

        flow.stop(); // the server list of the new route cannot load
        VpnFlow.tap(main.findViewById(R.id.tv_route_in));
        VpnFlow.tap(VpnFlow.dialog().findViewById(R.id.btn_confirm));
        // The route and toggle change on confirm even though the new route's servers cannot load,
        // so the switch does not depend on the fetch.
        assertEquals(1, VPNRepository.getRoute());
        assertTrue(toggle.checked);

        VpnFlow.tap(main.findViewById(R.id.ll_server));
        ServerListActivity list = (ServerListActivity) flow.next();
        TextView tip = list.findViewById(R.id.tv_tip);
        // The failure appears in the list's tip bar as the failed-tip string resource.
        AppFlow.waitUntil("the failure shows", () -> list.getString(R.string.app_server_list_tip_failed).equals(tip.getText().toString()));

        // The flow is restarted before the tip-bar tap so the reload can succeed.
        flow.start();
        VpnFlow.tap(list.findViewById(R.id.cl_tip));
        RecyclerView rows = list.findViewById(R.id.rv_content);
        // Route 1's list has two rows, and "Beijing 1" comes first.
        AppFlow.waitUntil("the domestic servers show", () -> rows.getAdapter().getItemCount() == 2
                && "Beijing 1".equals(((TextView) VpnFlow.row(rows, 0).findViewById(R.id.tv_name)).getText().toString()));

        // connected, the route changed back reaches the running engine
        list.finish();
        // Connecting here needs no permission screen, because VpnFlow.home left the prepare result
        // at null.
        TextView label = main.findViewById(R.id.tv_switch);
        VpnFlow.tap(main.findViewById(R.id.fl_switch));
        AppFlow.waitUntil("the engine runs", () -> ClashService.isRunning() && label.isSelected());
        // The engine starts with route 1's servers in its profile.
        assertTrue(ClashService.getProfile().contains("Beijing 1"));
        // The out-route button sets route 0 again after its confirm dialog.
        VpnFlow.tap(main.findViewById(R.id.tv_route_out));
        VpnFlow.tap(VpnFlow.dialog().findViewById(R.id.btn_confirm));
        AppFlow.waitUntil("the engine runs on the outbound servers", () -> ClashService.getProfile().contains("United States 1"));
        assertFalse(ClashService.getProfile().contains("Beijing 1"));
        assertTrue(ClashService.isRunning());
        // The engine keeps running across the change and the switch still shows "Disconnect", so
        // the new route reaches the engine without a restart.
        assertEquals("Disconnect", label.getText().toString());
    }
}
