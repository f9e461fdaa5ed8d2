/*
 * Serves bridge calls for the bundled service page: checking login, and showing or hiding a
 * full-size overlay view on top of the WebView. Each instance has a fixed kind chosen at
 * construction, and handle dispatches on it. The overlay view is kept in the shared host.overlay
 * field, so separate show and hide instances see the same state.
 */
package com.calvenia.vpn.ui.web;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.calvenia.uikit.util.ViewUtils;
import com.calvenia.vpn.manager.CheckLoginManager;
import com.jsdata.phase.app.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.SingleSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.net.MalformedURLException;
import java.net.URL;

public final class JsWebViewHandler implements JSInterface.PermissionChecker, JSInterface.VoidHandler {

    // Only the bundled service page may use these calls
    @Override
    public boolean isAllowed() {
        String url = host.webView.getUrl();
        try {
            URL current = new URL(url);
            URL service = new URL("https://appassets.androidplatform.net/assets/app/service/index.html");
            // sameFile ignores only the fragment. So ".../index.html#top" passes, while
            // ".../index.html?x=1" or any other path fails. A null or malformed URL is refused
            // through the catch.
            return current.sameFile(service);
        } catch (MalformedURLException e) {
            return false;
        }
    }

    @Override
    public void handle(Object args, JSInterface.Callback callback) {
        // Kind 1 checks login, kind 2 shows the overlay, and any other kind hides it.
        switch (this.kind) {
            case 1:
                verifyLogin((JsCallback) callback);
                break;
            case 2:
                showOverlay((JsCallback) callback);
                break;
            default:
                hideOverlay((JsCallback) callback);
                break;
        }
    }

    private void verifyLogin(JsCallback callback) {
        CheckLoginManager loginManager = CheckLoginManager.getInstance();
        Single<Boolean> checker = loginManager.checkLogin();
        // Moves result delivery onto the main thread before either consumer runs.
        checker = checker.observeOn(AndroidSchedulers.mainThread());
        LifecycleOwner owner = host.activity;
        // The subscription is disposed when the activity reaches ON_DESTROY, so no result is
        // delivered after that.
        SingleSubscribeProxy<Boolean> proxy = AutoDispose.<Boolean>autoDisposable(AndroidLifecycleScopeProvider.from(owner.getLifecycle(), Lifecycle.Event.ON_DESTROY)).apply(checker);
        // Two JsResultConsumer objects, tagged 0 and 1, act as the success and error consumers for
        // the same callback.
        proxy.subscribe(new JsResultConsumer(callback, 0), new JsResultConsumer(callback, 1));
    }

    private void showOverlay(JsCallback callback) {
        JSInterface host = this.host;
        ViewGroup container = host.webView;
        // At most one overlay exists at a time. A repeated show call leaves the existing view in
        // place and still completes.
        if (host.overlay == null) {
            LayoutInflater inflater = LayoutInflater.from(host.activity);
            View view = inflater.inflate(R.layout.app_view_overlay, container, false);
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lps);
            // The overlay becomes a child of the WebView itself, with MATCH_PARENT in both
            // directions so it fills the view.
            container.addView(view);
            host.overlay = view;
        }
        callback.complete(null, null);
    }

    private void hideOverlay(JsCallback callback) {
        JSInterface host = this.host;
        View view = host.overlay;
        if (view != null) {
            // The reference is cleared before removal, so a later show call inflates a fresh view.
            host.overlay = null;
            ViewUtils.removeFromParent(view);
        }
        callback.complete(null, null);
    }

    public final int kind;
    public final JSInterface host;

    public JsWebViewHandler(JSInterface host, int kind) {
        this.kind = kind;
        this.host = host;
    }

}
