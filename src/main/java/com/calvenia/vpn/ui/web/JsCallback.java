package com.calvenia.vpn.ui.web;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers one bridge call by running {@code window.fnjsCallback(callbackId, result, error)} in
 * the page, on the main thread. Values go as JSON: JSON objects and arrays as they are, booleans
 * and numbers as literals, a Throwable as its message, anything else as a string; absent is null.
 */
public final class JsCallback implements JSInterface.Callback {
    public final WebView webView;
    public final String callbackId;

    public JsCallback(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    @Override
    public void complete(Object result, Object error) {
        String script = "window.fnjsCallback(" + JSONObject.quote(callbackId) + "," + toJson(result) + "," + toJson(error) + ")";
        webView.post(() -> webView.evaluateJavascript(script, null));
    }

    private static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Boolean || value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Throwable) {
            return JSONObject.quote(String.valueOf(((Throwable) value).getMessage()));
        }
        return JSONObject.quote(value.toString());
    }
}
