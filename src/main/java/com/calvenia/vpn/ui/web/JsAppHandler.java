/*
 * Serves the JavaScript bridge calls that give web pages app data and navigation. Each instance is
 * bound to one JSInterface and a fixed kind, and handle dispatches on that kind. Data calls build
 * a JSONObject from the config and user proxies and pass it to the callback. Navigation calls ask
 * RouterImpl to open a screen, then complete with no value.
 */
package com.calvenia.vpn.ui.web;

import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import androidx.webkit.WebViewAssetLoader;

import com.blankj.utilcode.util.LanguageUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.DataBean;
import com.calvenia.datacenter.http.modules.base.user.beans.InfoBean;
import com.calvenia.datacenter.proxy.SelfInfoProxy;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.datacenter.repository.SelfRepository;
import com.calvenia.vpn.service.RouterImpl;
import com.jsdata.phase.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsAppHandler implements JSInterface.PermissionChecker, JSInterface.VoidHandler {

    // Only the app's own pages, served from the asset loader's https origin, may use these calls:
    // they hand out the session token and user id.
    @Override
    public boolean isAllowed() {
        // String.valueOf turns a null URL, such as before any page has loaded, into the text
        // "null". That text parses with no scheme or host, so the check refuses it.
        Uri current = Uri.parse(String.valueOf(host.webView.getUrl()));
        return "https".equals(current.getScheme()) && WebViewAssetLoader.DEFAULT_DOMAIN.equals(current.getHost());
    }

    @Override
    public void handle(Object args, JSInterface.Callback callback) {
        // The kind is fixed at construction, so one instance always answers the same call. Kind 0
        // and any value outside 1 to 5 fall through to sendToken. Every branch casts the callback
        // to JsCallback, so the bridge must pass that type.
        switch (this.kind) {
            case 1:
                sendServiceConfig((JsCallback) callback);
                break;
            case 2:
                openBrowser((JsCallback) callback);
                break;
            case 3:
                confirm((JsCallback) callback);
                break;
            case 4:
                openVip((JsCallback) callback);
                break;
            case 5:
                openRecharge((JsCallback) callback);
                break;
            default:
                sendToken((JsCallback) callback);
                break;
        }
    }

    private void sendServiceConfig(JsCallback callback) {
        JSONObject result = new JSONObject();
        try {
            CommonRepository.getInstance();
            DataBean.SalesiqConfig salesiq = ServerConfigProxy.getInstance().config.getData().getSalesiq();
            // Uses the server config's value when it is present and non-empty, and otherwise the
            // default config's value. For example, a server config holding an empty string sends
            // the default.
            result.put("k", salesiq == null || TextUtils.isEmpty(salesiq.getWc()) ? CentralHub.getService(IConfigProvider.class).getDefaultData().getSalesiq().getWc() : salesiq.getWc());
            // Sends only the language code of the system locale, such as "en", with no region
            // part.
            result.put("l", LanguageUtils.getSystemLanguage().getLanguage());
            SelfRepository.getInstance();
            InfoBean user = SelfInfoProxy.getInstance().info;
            // When no user info is loaded, "u" carries the localized guest label instead of a
            // numeric id.
            if (user == null) {
                result.put("u", Utils.getApp().getString(R.string.app_mine_guest));
            } else {
                result.put("u", String.valueOf(user.getUser_id()));
            }
        } catch (JSONException e) {
            return;
        }
        callback.complete(result, null);
    }

    private void openRecharge(JsCallback callback) {
        RouterImpl.getInstance().openRecharge();
        callback.complete(null, null);
    }

    private void openBrowser(JsCallback callback) {
        RouterImpl.getInstance().openBrowser();
        callback.complete(null, null);
    }

    private void openVip(JsCallback callback) {
        RouterImpl.getInstance().openVip();
        callback.complete(null, null);
    }

    private void confirm(JsCallback callback) {
        // Completes with true and reads or changes no state.
        callback.complete(true, null);
    }

    private void sendToken(JsCallback callback) {
        JSONObject result = new JSONObject();
        try {
            SelfRepository.getInstance();
            // The token is passed as the proxy holds it. If it is null, JSONObject.put removes the
            // key, so the page receives only "terminal".
            result.put("token", SelfInfoProxy.getInstance().token);
            result.put("terminal", "Android");
        } catch (JSONException e) {
            return;
        }
        callback.complete(result, null);
    }

    // Selects which bridge call this instance serves
    public final int kind;
    /**
     * The bridge that owns this handler; isAllowed reads the current URL from its WebView.
     */
    public final JSInterface host;

    public JsAppHandler(JSInterface host, int kind) {
        this.kind = kind;
        this.host = host;
    }

}
