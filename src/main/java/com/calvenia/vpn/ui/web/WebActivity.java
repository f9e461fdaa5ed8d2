/*
 * Hosts a WebView for a URL taken from saved state or launch extras, with the JS bridge attached.
 * App assets are served from the asset loader's https origin, the origin the bridge handlers
 * check. initParams reads url and title, initView configures the WebView, its clients and back
 * handling before loading, and releaseResources tears the view down. onSaveInstanceState writes
 * the same keys that initParams reads, so a recreated activity reloads the same page.
 */
package com.calvenia.vpn.ui.web;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.webkit.WebViewAssetLoader;

import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.ui.common.CommonNavView;
import com.jsdata.phase.app.R;

/**
 * Shows a web page with the app's JS bridge attached as "fnjs".
 */
public class WebActivity extends BaseActivity {

    /**
     * Both keys are prefixed with the class name so they do not clash with other extras.
     */
    public static final String URL_KEY = WebActivity.class.getName() + ".url";
    public static final String TITLE_KEY = WebActivity.class.getName() + ".title";
    public CommonNavView navView;
    public WebProgress progressBar;
    public WebView webView;
    public ValueCallback fileCallback;
    public String url;
    public String title;
    /**
     * Registered in a field initializer so that registration happens before the activity starts,
     * as the activity result API requires.
     */
    public final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new WebActivityListener(this));


    @Override
    @IdRes
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    @LayoutRes
    public final int getLayoutId() {
        return R.layout.app_activity_web;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;
    }

    @Override
    public final boolean initParams(@Nullable Bundle args) {
        if (!super.initParams(args)) {
            return false;
        }
        // With no saved state, falls back to the launch intent's extras.
        if (args == null) {
            args = getIntent().getExtras();
        }
        // A URL is required; without one the activity finishes and initParams returns false. The
        // title may be absent and then stays null, which lets the page's own title be shown.
        if (args != null && args.containsKey(URL_KEY)) {
            this.url = args.getString(URL_KEY);
            this.title = args.getString(TITLE_KEY);
            return true;
        }
        finish();
        return false;
    }

    @Override
    public final void releaseResources() {
        WebView webView = this.webView;
        // Loading is stopped and the view detached from its parent before destroy, which must be
        // the last call made on the WebView.
        webView.stopLoading();
        webView.clearHistory();
        ViewUtils.removeFromParent(webView);
        webView.destroy();
    }

    @Override
    public final void initView(@Nullable Bundle args) {
        super.initView(args);
        this.navView = findViewById(R.id.cnv_nav);
        this.progressBar = findViewById(R.id.progress_bar);
        this.webView = findViewById(R.id.web_view);

        navView.setListener(new WebActivityListener(this));
        // This always-enabled callback takes every back press. It steps back through page history
        // while possible and only then finishes the activity.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    WebActivity.this.finish();
                }
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Blocks http subresources from loading into https pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSupportMultipleWindows(true);

        WebViewAssetLoader.Builder builder = new WebViewAssetLoader.Builder();
        // Serves requests on the loader's default domain under the path /assets/ from the app's
        // bundled assets.
        builder.addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this));
        WebViewAssetLoader loader = builder.build();

        // An explicit title takes precedence; onReceivedTitle fills in the page title only when
        // none was given.
        if (this.title != null) {
            this.navView.setTitle(this.title);
        }
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                if (WebActivity.this.title == null) {
                    WebActivity.this.navView.setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                // The bar hides at 100 and reappears for the next load as soon as progress is
                // reported below that.
                if (newProgress == 100) {
                    WebActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == WebActivity.this.progressBar.getVisibility()) {
                        WebActivity.this.progressBar.setVisibility(View.VISIBLE);
                    }
                    WebActivity.this.progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsAlert(android.webkit.WebView webView, String url, String message, JsResult result) {
                // Replaces the default alert with a dialog. Each exit (OK, Cancel or dismissing)
                // resolves the JsResult, and returning true tells the WebView the alert is
                // handled.
                AlertDialog alertDialog = new AlertDialog.Builder(WebActivity.this).create();// 创建对话框
                alertDialog.setTitle(R.string.app_hint_notice);
                alertDialog.setMessage(message);
                alertDialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.app_hint_ok), (dialog, which) -> result.confirm());
                alertDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.app_hint_cancel), (dialog, which) -> result.cancel());
                alertDialog.setCancelable(true);
                alertDialog.setOnCancelListener((dialog) -> result.cancel());
                alertDialog.show();
                return true;
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
                // The loader returns null for URLs it does not match, which lets the WebView fetch
                // them normally.
                return loader.shouldInterceptRequest(request.getUrl());
            }

            @Override
            public void onPageStarted(android.webkit.WebView webView, String url, Bitmap favicon) {
            }

            @Override
            public void onPageCommitVisible(android.webkit.WebView view, String url) {
                // Hides the bar once the page first becomes visible, which can happen before
                // progress reaches 100.
                WebActivity.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // http and https links load inside this same WebView instead of being handed to
                // another app.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                }
                // Other schemes are swallowed
                return true;
            }
        });
        // The bridge is added before loadUrl, so the first page already has it.
        webView.addJavascriptInterface(new JSInterface(this, webView), "fnjs");
        webView.loadUrl(this.url);
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match initParams, which reads the saved bundle before falling back to the
        // intent when the activity is recreated.
        outState.putString(URL_KEY, this.url);
        outState.putString(TITLE_KEY, this.title);
    }

}
