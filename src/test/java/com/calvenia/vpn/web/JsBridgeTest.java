/*
 * Opens the service page from home and calls the "fnjs" bridge object directly. Each call sends a
 * method name, empty JSON arguments and a new callback id from a thread named JavaBridge. The
 * answer is read back from the last JavaScript the WebView evaluated. The test checks the answers
 * for the token, the service config, the login state, the overlay, confirm and an unknown method,
 * and the intents that openVip and openBrowser start. After another page is loaded, the calls that
 * carry the session are refused, and mixed content is never allowed.
 */
package com.calvenia.vpn.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.vpn.AppFlow;
import com.calvenia.vpn.AppTestRunner;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.web.JSInterface;
import com.calvenia.vpn.ui.web.WebActivity;
import com.jsdata.phase.app.R;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

/** The WebView runs no JS here: the test calls the bridge object the app adds, as a page does. */
@RunWith(AppTestRunner.class)
public class JsBridgeTest {
    private final AppFlow flow = new AppFlow();
    /**
     * Counts calls so each one gets a new id (cb1, cb2, …); waiting on a prefix that holds the new
     * id can never match an earlier answer.
     */
    private int seq;

    @After
    public void stop() {
        flow.stop();
    }

    @Test
    public void servicePageGetsItsAnswersBack() throws Exception {
        flow.loggedInHome("bridge@example.com", "secret123").findViewById(R.id.cl_service).performClick();
        WebActivity web = (WebActivity) flow.next();
        SelfInfoProxy self = SelfInfoProxy.getInstance();

        // Answers read "result,error": here the result is a JSON object and the error is null.
        assertEquals("{\"token\":\"" + self.token + "\",\"terminal\":\"Android\"},null", call(web, "getToken"));
        assertTrue(self.token.length() > 0);
        assertEquals("{\"k\":\"local-service\",\"l\":\"" + Locale.getDefault().getLanguage() + "\",\"u\":\""
                + self.info.getUser_id() + "\"},null", call(web, "getServiceConfig"));
        assertEquals("true,null", call(web, "checkLogin"));
        assertEquals("null,null", call(web, "showOverlay"));
        // showOverlay adds one child view to the WebView and hideOverlay removes it again.
        assertEquals(1, web.webView.getChildCount());
        assertEquals("null,null", call(web, "hideOverlay"));
        assertEquals(0, web.webView.getChildCount());
        assertEquals("true,null", call(web, "confirm"));
        // An unknown method gives a null result and a quoted error that names it.
        assertEquals("null,\"unknown method: nope\"", call(web, "nope"));

        assertEquals("null,null", call(web, "openVip"));
        // openVip starts ShopActivity; the intent is only recorded, and the test reads its target
        // class.
        assertEquals(ShopActivity.class.getName(), shadowOf(flow.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("null,null", call(web, "openBrowser"));
        Intent browser = shadowOf(flow.app).getNextStartedActivity();
        assertEquals(flow.server.getBaseUrl() + "/pages/website.html", browser.getDataString());

        // another page reaches no call: the session stays with the app's own pages
        web.webView.loadUrl(flow.server.getBaseUrl() + "/pages/help.html");
        // On another page the result is null and the error names the refused method.
        assertEquals("null,\"not allowed: checkLogin\"", call(web, "checkLogin"));
        assertEquals("null,\"not allowed: getToken\"", call(web, "getToken"));
        assertEquals("null,\"not allowed: getServiceConfig\"", call(web, "getServiceConfig"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());
    }

    /** Calls fnjs.postMessage from another thread, as the JavaBridge does; returns "result,error". */
    private String call(WebActivity web, String name) throws Exception {
        ShadowWebView shadow = shadowOf(web.webView);
        JSInterface fnjs = (JSInterface) shadow.getJavascriptInterface("fnjs");
        String id = "cb" + (++seq);
        // postMessage runs off the main thread, as it does when a page calls it, so it must pass
        // its answer back to the WebView on its own.
        Thread bridge = new Thread(() -> fnjs.postMessage(name, "{}", id), "JavaBridge");
        bridge.start();
        // join only waits for postMessage to return; the answer may still be queued, which is why
        // the test then polls for it.
        bridge.join();
        String head = "window.fnjsCallback(\"" + id + "\",";
        AppFlow.waitUntil("the answer to " + name, () -> String.valueOf(shadow.getLastEvaluatedJavascript()).startsWith(head));
        String js = shadow.getLastEvaluatedJavascript();
        // Trims the callback head and the closing parenthesis:
        // window.fnjsCallback("cb3",true,null) becomes true,null.
        return js.substring(head.length(), js.length() - 1);
    }
}
