/*
 * Goes from the logged-in home through settings to About. The version text must contain "1.", and
 * tapping it copies that text and shows the common "copied" toast. The website row sends a view
 * intent for the server's /pages/website.html. The agreement link opens WebActivity on
 * /pages/agreement.html with the user-agreement title. Both page addresses are built from
 * flow.server's base URL.
 */
package com.calvenia.vpn.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.AboutActivity;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.jsdata.phase.app.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AboutTest {
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void aboutShowsVersionAndOpensItsPages() throws Exception {
        // This logs in through AppFlow's own helper with its own account, not through WalletFlow.
        MainActivity main = flow.loggedInHome("about@example.com", "secret123");
        main.findViewById(R.id.cl_setting).performClick();
        // The settings screen is used only for its About row, so it is not kept.
        flow.next().findViewById(R.id.cl_about).performClick();
        Activity about = flow.next();
        assertTrue(about instanceof AboutActivity);

        TextView version = about.findViewById(R.id.tv_version);
        assertTrue(version.getText().toString(), version.getText().toString().contains("1."));
        version.performClick();
        // Runs the pending click work so that the clipboard and the toast are set before they are
        // read.
        AppFlow.idle();
        ClipboardManager clipboard = (ClipboardManager) flow.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(version.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(flow.app.getString(R.string.app_common_copied), ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.cl_website).performClick();
        // Robolectric records the intent instead of opening a browser, so the test can read its
        // action and address.
        Intent browser = shadowOf(flow.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(flow.server.getBaseUrl() + "/pages/website.html", browser.getDataString());

        about.findViewById(R.id.tv_agreement).performClick();
        WebActivity web = (WebActivity) flow.next();
        // The page is checked by the address the WebView was last asked to load.
        assertEquals(flow.server.getBaseUrl() + "/pages/agreement.html", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(flow.app.getString(R.string.app_common_user_agreement), web.navView.titleView.getText().toString());
    }
}
