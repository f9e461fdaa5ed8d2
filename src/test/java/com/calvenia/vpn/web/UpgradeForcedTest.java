/*
 * Sets a forced upgrade on flow.server, allows package installs and launches the app.
 * AppUpgradeDialog then appears with no cancel option. Confirming shows the toast for an empty
 * download address, and the dialog still cannot be cancelled. A back press does not close it
 * either. The only way out is the clickable span in its service text, which opens WebActivity on
 * RouterImpl.SERVICE_PAGE_URL.
 */
package com.calvenia.vpn.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.calvenia.vpn.ui.web.WebActivity;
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
        // Allowing installs makes confirm take the download path inside the app, which is where
        // the empty address is reported.
        shadowOf(flow.app.getPackageManager()).setCanRequestPackageInstalls(true);
        flow.launch();
        flow.next();
        AppFlow.waitUntil("the upgrade offer", () -> ShadowDialog.getLatestDialog() instanceof AppUpgradeDialog);
        AppUpgradeDialog dialog = (AppUpgradeDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.cancelView.getVisibility());
        dialog.confirmButton.performClick();
        // Runs the work queued by the confirm tap so that its toast is shown before it is read.
        AppFlow.idle();
        assertEquals(flow.app.getString(R.string.app_upgrade_failed_url_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, dialog.cancelView.getVisibility());
        dialog.onBackPressed();
        assertEquals(true, dialog.isShowing());

        // the way out is customer service, linked in the dialog
        Spanned service = (Spanned) dialog.serviceView.getText();
        // The first clickable span in the service text is the customer-service link.
        service.getSpans(0, service.length(), ClickableSpan.class)[0].onClick(dialog.serviceView);
        WebActivity web = (WebActivity) flow.next();
        assertEquals(RouterImpl.SERVICE_PAGE_URL, shadowOf(web.webView).getLastLoadedUrl());
    }
}
