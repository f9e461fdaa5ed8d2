/*
 * Starts the app from its launcher intent, waits for the privacy consent dialog and declines it.
 * It then checks that the splash screen finishes and that the app config still records no consent.
 * Each test gets a fresh AppFlow, and the flow is stopped after the test.
 */
package com.calvenia.vpn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class PrivacyConsentTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void declinedConsentClosesTheStart() throws Exception {
        flow.start();
        Activity splash = flow.open(flow.app.getPackageManager().getLaunchIntentForPackage(flow.app.getPackageName()));
        // Polls until the latest dialog is the consent type, because the cast on the next line
        // depends on it.
        AppFlow.waitUntil("the privacy consent", () -> ShadowDialog.getLatestDialog() instanceof CommonWhiteDialog);
        ((CommonWhiteDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
        assertTrue(splash.isFinishing());
        assertFalse(AppProxy.getInstance().appConfig.isPrivacyAgreed());
    }
}
