/*
 * Walks an optional upgrade offer through three confirm taps. While the app may not install
 * packages, confirm opens the browser on /download/app.apk. Once installs are allowed, a failing
 * download turns the button into a retry, shows a failure toast and leaves cancel visible. With
 * downloads working, a TextWatcher on the button records each label and the notification texts at
 * that moment, so progress can be checked after the button reads install. Finally an intent with
 * the APK MIME type starts the installer. pause() between taps gets past the click throttle.
 */
package com.calvenia.vpn.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.Looper;
import android.view.View;
import com.calvenia.datacenter.proxy.AppProxy;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.dialog.AppUpgradeDialog;
import com.jsdata.phase.app.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class UpgradeTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void offeredUpgradeGoesToBrowserOrDownloadsWithProgressAndRetryToTheInstaller() throws Exception {
        flow.start();
        flow.server.setUpgrade(2, "1.1.0", false, true);
        // Downloads are set to fail before the first tap, but that tap goes to the browser, so the
        // failure first shows on the second tap.
        flow.server.setDownloadFails(true);
        // agreed earlier (no screen of the app asks): the download is also shown as a notification
        AppProxy.getInstance().appConfig.setPrivacyAgreed(true);
        flow.launch();
        flow.next();
        AppFlow.waitUntil("the upgrade offer", () -> ShadowDialog.getLatestDialog() instanceof AppUpgradeDialog);
        AppUpgradeDialog dialog = (AppUpgradeDialog) ShadowDialog.getLatestDialog();
        // The version is shown with a leading "V".
        assertEquals("V1.1.0", dialog.versionView.getText().toString());
        assertEquals("Faster connections and fixes.", dialog.contentView.getText().toString());
        assertEquals(View.VISIBLE, dialog.cancelView.getVisibility());

        // while the app may not install packages, the browser gets the download
        dialog.confirmButton.performClick();
        Intent browser = shadowOf(flow.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(flow.server.getBaseUrl() + "/download/app.apk", browser.getDataString());

        // allowed to install: a failed download says so and offers a retry
        shadowOf(flow.app.getPackageManager()).setCanRequestPackageInstalls(true);
        pause();
        dialog.confirmButton.performClick();
        String retry = flow.app.getString(R.string.app_common_retry);
        AppFlow.waitUntil("the retry", () -> retry.contentEquals(dialog.confirmButton.getText()));
        assertEquals(flow.app.getString(R.string.app_upgrade_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.cancelView.getVisibility());

        NotificationManager notifications = (NotificationManager) flow.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> labels = new ArrayList<>();
        List<String> notified = new ArrayList<>();
        // The final label is only "install", so the progress labels and notifications are captured
        // as they change or they would be lost.
        dialog.confirmButton.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
                // The notifications are read at every label change because a later progress
                // notification can replace an earlier one.
                for (Notification n : shadowOf(notifications).getAllNotifications()) {
                    notified.add(String.valueOf(shadowOf(n).getContentText()));
                }
            }
        });
        flow.server.setDownloadFails(false);
        pause();
        dialog.confirmButton.performClick();
        String install = flow.app.getString(R.string.app_upgrade_dialog_install);
        AppFlow.waitUntil("the download", () -> install.contentEquals(dialog.confirmButton.getText()));
        // [1-9]\d?% matches 1% to 99%, such as "42%", but neither "0%" nor "100%"; "100%" is
        // checked on its own.
        assertTrue(labels.toString(), labels.stream().anyMatch(l -> l.matches("[1-9]\\d?%")));
        assertTrue(labels.toString(), labels.contains("100%"));
        assertTrue(notified.toString(), notified.stream().anyMatch(n -> n.matches("Downloading the update: [1-9]\\d?%")));
        assertTrue(notified.toString(), notified.contains(flow.app.getString(R.string.app_notification_body_download_success)));

        // Each poll takes one recorded intent off the queue, so any other intent started earlier
        // is passed over until the APK one appears.
        AppFlow.waitUntil("the installer", () -> {
            Intent next = shadowOf(flow.app).getNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
    }

    /** A user's pause between taps, longer than the click throttle. */
    private static void pause() {
        // One second of main-looper time runs between taps, so the next tap is not dropped as a
        // repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
