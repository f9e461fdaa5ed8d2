package com.calvenia.vpn.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class UpgradeForcedTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void forcedUpgradeWithoutAddressCannotBeCancelledAndSaysSo() throws Exception {
        flow.start();
        flow.server.setUpgrade(5, "2.0.0", true, false);
        shadowOf(flow.app.getPackageManager()).setCanRequestPackageInstalls(true);
        flow.launch();
        flow.next();
        AppFlow.waitUntil("the upgrade offer", () -> ShadowDialog.getLatestDialog() instanceof AppUpgradeDialog);
        AppUpgradeDialog dialog = (AppUpgradeDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.cancelView.getVisibility());
        dialog.confirmButton.performClick();
        AppFlow.idle();
        assertEquals(flow.app.getString(R.string.app_upgrade_failed_url_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.cancelView.getVisibility());
        dialog.onBackPressed();
        assertEquals(true, dialog.isShowing());
    }
}
