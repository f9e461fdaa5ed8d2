/*
 * Opens the mode dialog from home, picks the second row and checks the same choice in three
 * places: the home label, AppProxy's stored app info and the JSON profile built by
 * ClashConfigManager. It then reopens the dialog to check that the dialog reads the stored mode
 * back.
 */
package com.calvenia.vpn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.manager.clash.ClashConfigManager;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The proxy mode picked in its dialog shows on home, is stored and goes into the engine's profile. */
@RunWith(AppTestRunner.class)
public class ProxyModeTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void globalModePicked() throws Exception {
        MainActivity main = flow.home();
        TextView mode = main.findViewById(R.id.tv_mode);
        // Before any pick, "Smart" is the mode shown.
        assertEquals("Smart", mode.getText().toString());

        VpnFlow.tap(main.findViewById(R.id.cl_mode));
        RecyclerView rows = VpnFlow.dialog().findViewById(R.id.rv_content);
        // Row 0 is marked as selected, which matches the default mode.
        assertTrue(VpnFlow.row(rows, 0).findViewById(R.id.iv_select).isSelected());
        VpnFlow.tapRow(rows, 1);
        AppFlow.waitUntil("home shows the mode", () -> "Global".equals(mode.getText().toString()));
        // The label shows "Global", while the stored value and the profile use lowercase "global".
        assertEquals("global", AppProxy.getInstance().appInfo.getVpnMode2());
        assertTrue(ClashConfigManager.getInstance().buildProfile().contains("\"mode\":\"global\""));

        VpnFlow.tap(main.findViewById(R.id.cl_mode));
        rows = VpnFlow.dialog().findViewById(R.id.rv_content);
        // The reopened dialog marks row 1 instead, so the selection comes from the stored mode.
        assertTrue(VpnFlow.row(rows, 1).findViewById(R.id.iv_select).isSelected());
    }
}
