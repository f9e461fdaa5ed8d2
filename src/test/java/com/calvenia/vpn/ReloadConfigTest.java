/*
 * Drives the path where loading the config fails. The retry offer is declined with its cancel
 * button and the address dialog appears. Entering the test server's config URL then lets the app
 * go on to MainActivity.
 */
package com.calvenia.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import com.calvenia.vpn.ui.dialog.ReloadConfigDialog;
import com.calvenia.vpn.ui.main.MainActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ReloadConfigTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void failedConfigTakesAnotherAddress() throws Exception {
        flow.start(0);
        flow.launch();
        AppFlow.waitUntil("the retry offer", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        AppFlow.waitUntil("the address dialog", () -> ShadowDialog.getLatestDialog() instanceof ReloadConfigDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText address = dialog.findViewById(R.id.et_address);
        // An empty address must leave confirm disabled. This is checked before a valid URL is
        // typed, so enabling the button is tied to the field's content.
        address.setText("");
        assertFalse(dialog.findViewById(R.id.btn_confirm).isEnabled());
        address.setText(flow.server.getConfigUrl());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(MainActivity.class, flow.next().getClass());
    }
}
