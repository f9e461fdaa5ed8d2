/*
 * Walks a logged-in user from the home screen into the in-app service page and checks how that
 * page's WebView is set up and how it behaves. It reads the state of the real `WebView` through
 * Robolectric's `ShadowWebView`: the last URL it loaded, the `WebViewClient` and `WebChromeClient`
 * the activity installed, and a browsing history that the test fills in by hand. The test then
 * calls those clients directly, playing the browser engine. It covers request interception, the
 * progress bar, JavaScript alerts, link handling and back navigation, in that order, because the
 * later steps build on the history pushed earlier.
 */
package com.calvenia.vpn.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.service.RouterImpl;
import com.calvenia.vpn.ui.main.MainActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.jsdata.phase.app.R;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class WebPageTest {
    /**
     * One flow per test instance; stop() runs after each test, even a failed one, so the flow's
     * resources are released.
     */
    private final AppFlow flow = new AppFlow();

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void servicePageLoadsFromAssetsWithHistoryProgressAndAlerts() throws Exception {
        MainActivity main = flow.loggedInHome("web@example.com", "secret123");
        main.findViewById(R.id.cl_service).performClick();
        WebActivity web = (WebActivity) flow.next();
        ShadowWebView shadow = shadowOf(web.webView);
        String service = RouterImpl.SERVICE_PAGE_URL;
        assertEquals(service, shadow.getLastLoadedUrl());
        assertEquals(flow.app.getString(R.string.app_common_service), web.navView.titleView.getText().toString());
        assertTrue(web.webView.getSettings().getJavaScriptEnabled());

        // the engine asks the page's client for each request: the app answers its assets itself
        WebViewClient client = shadow.getWebViewClient();
        WebResourceResponse page = client.shouldInterceptRequest(web.webView, request(service));
        assertEquals("text/html", page.getMimeType());
        assertTrue(read(page.getData()).contains("fnjs.postMessage"));
        // The null answer leaves this request to the WebView's normal loading: only the app's own
        // asset page is answered locally, and a page of the local server is not one.
        assertEquals(null, client.shouldInterceptRequest(web.webView, request(flow.server.getBaseUrl() + "/pages/help.html")));

        // progress shows until the page is there
        WebChromeClient chrome = shadow.getWebChromeClient();
        chrome.onProgressChanged(web.webView, 40);
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        // At 40 the bar still shows; only reaching 100 hides it.
        chrome.onProgressChanged(web.webView, 100);
        assertEquals(View.GONE, web.progressBar.getVisibility());

        // a JS alert is a dialog whose OK answers the page
        boolean[] confirmed = {false};
        // Returning true tells the engine the app shows the alert itself; the JsResult's receiver
        // flips the flag once the page is answered.
        assertTrue(chrome.onJsAlert(web.webView, service, "Saved", new JsResult(r -> confirmed[0] = true)));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains queued main-thread work before the flag is checked.
        AppFlow.idle();
        assertTrue(confirmed[0]);

        // an http link loads in place; other schemes are swallowed; back goes through the history
        shadow.pushEntryToHistory(service);
        String help = flow.server.getBaseUrl() + "/pages/help.html";
        assertTrue(client.shouldOverrideUrlLoading(web.webView, help));
        assertEquals(help, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(help);
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "intent://scan#Intent;end"));
        assertEquals(help, shadow.getLastLoadedUrl());
        web.navView.backIcon.performClick();
        // The history holds service then help, so the back icon steps from help to service.
        assertEquals(service, web.webView.getUrl());
        assertFalse(web.isFinishing());
        // The history has nothing left to go back to, so this back press closes the activity
        // instead.
        web.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(web.isFinishing());
    }

    /**
     * A main-frame GET without headers, redirect or gesture; only the URL varies between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Reads the intercepted response's stream to its end and decodes it as UTF-8 for the content
     * check.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
