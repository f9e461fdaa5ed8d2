package com.calvenia.vpn.ui.web;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The JS bridge a WebActivity page reaches as "fnjs". A page calls
 * {@code fnjs.postMessage(name, argsJson, callbackId)}; the call is handled on the main thread by
 * the handler registered for the name, after that handler's permission check, and the result
 * comes back as {@code window.fnjsCallback(callbackId, result, error)} (see JsCallback).
 * Names: getToken, getServiceConfig, openBrowser, confirm, openVip, openRecharge (JsAppHandler
 * 0 to 5); hideOverlay, checkLogin, showOverlay (JsWebViewHandler 0 to 2).
 */
public final class JSInterface {

    /** Whether the page now shown may use a call. Asked on the main thread. */
    public interface PermissionChecker {
        boolean isAllowed();
    }

    /** Runs one call; it answers through the callback exactly once. */
    public interface VoidHandler {
        void handle(Object args, Callback callback);
    }

    /** The way back to the page: a result or an error (null when absent). */
    public interface Callback {
        void complete(Object result, Object error);
    }

    public final WebActivity activity;
    public final WebView webView;
    /** The view laid over the page by showOverlay, null while none is shown. */
    public View overlay;

    public JSInterface(WebActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void postMessage(String name, String argsJson, String callbackId) {
        // Bridge calls arrive on the JavaBridge thread; the handlers touch views and the WebView.
        activity.runOnUiThread(() -> dispatch(name, argsJson, new JsCallback(webView, callbackId)));
    }

    private void dispatch(String name, String argsJson, JsCallback callback) {
        Object handler = createHandler(name);
        if (handler == null) {
            callback.complete(null, "unknown method: " + name);
            return;
        }
        if (!((PermissionChecker) handler).isAllowed()) {
            callback.complete(null, "not allowed: " + name);
            return;
        }
        ((VoidHandler) handler).handle(argsJson, callback);
    }

    private Object createHandler(String name) {
        if (name == null) {
            return null;
        }
        switch (name) {
            case "getToken":
                return new JsAppHandler(this, 0);
            case "getServiceConfig":
                return new JsAppHandler(this, 1);
            case "openBrowser":
                return new JsAppHandler(this, 2);
            case "confirm":
                return new JsAppHandler(this, 3);
            case "openVip":
                return new JsAppHandler(this, 4);
            case "openRecharge":
                return new JsAppHandler(this, 5);
            case "hideOverlay":
                return new JsWebViewHandler(this, 0);
            case "checkLogin":
                return new JsWebViewHandler(this, 1);
            case "showOverlay":
                return new JsWebViewHandler(this, 2);
            default:
                return null;
        }
    }
}
