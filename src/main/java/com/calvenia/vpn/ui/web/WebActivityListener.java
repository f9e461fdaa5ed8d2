package com.calvenia.vpn.ui.web;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.calvenia.vpn.ui.common.CommonNavView;

/**
 * The web screen's title-bar back (goes back in the page history, else closes the screen) and the
 * result of a started activity (a picked file is handed to the page's pending file request).
 */
public final class WebActivityListener implements CommonNavView.Listener, ActivityResultCallback<ActivityResult> {
    public final WebActivity activity;

    public WebActivityListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBack() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        ValueCallback callback = activity.fileCallback;
        if (callback != null) {
            activity.fileCallback = null;
            callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.getResultCode(), result.getData()));
        }
    }
}
