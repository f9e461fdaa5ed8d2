package com.calvenia.vpn.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.IRouter;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.vpn.ui.LinkAccountActivity;
import com.calvenia.vpn.ui.PayQRCodeActivity;
import com.calvenia.vpn.ui.ShopActivity;
import com.calvenia.vpn.ui.invite.InviteActivity;
import com.calvenia.vpn.ui.web.WebActivity;
import com.jsdata.phase.app.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's router. Screen starts pass the interceptors in order (the login check among them);
 * the first that takes a start over ends it here.
 */
public final class RouterImpl implements IRouter {
    /** The customer-service page, served from the app's assets. */
    public static final String SERVICE_PAGE_URL = "https://appassets.androidplatform.net/assets/app/service/index.html";

    private static volatile RouterImpl instance;

    public final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    public static RouterImpl getInstance() {
        if (instance == null) {
            synchronized (RouterImpl.class) {
                if (instance == null) {
                    instance = new RouterImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void startActivity(Activity activity, Intent intent, ActivityResultLauncher<Intent> launcher) {
        for (Interceptor interceptor : interceptors) {
            if (interceptor.intercept(activity, intent, launcher)) {
                return;
            }
        }
        if (launcher != null) {
            launcher.launch(intent);
        } else if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getApp().startActivity(intent);
        }
    }

    /** Same as {@link #startActivity}. */
    public void navigate(Activity activity, Intent intent, ActivityResultLauncher<Intent> launcher) {
        startActivity(activity, intent, launcher);
    }

    /** Same as {@link #startActivity}. */
    public void launch(Activity activity, Intent intent, ActivityResultLauncher<Intent> launcher) {
        startActivity(activity, intent, launcher);
    }

    private void open(Class<? extends Activity> screen) {
        startActivity(ActivityUtils.getTopActivity(), new Intent(Utils.getApp(), screen), null);
    }

    /** Opens a link outside the app; an empty link does nothing. */
    @Override
    public void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Activity activity = ActivityUtils.getTopActivity();
        Context context = activity != null ? activity : Utils.getApp();
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app on the device opens this link.
        }
    }

    /** Same as {@link #openUrl}. */
    public void openBrowser(String url) {
        openUrl(url);
    }

    /** Opens the official website in the browser. */
    public void openBrowser() {
        openUrl(ServerConfigProxy.getInstance().config.getData().getOfficialWebsite());
    }

    @Override
    public void openWebView(String url, String title) {
        Intent intent = new Intent(Utils.getApp(), WebActivity.class);
        intent.putExtra(WebActivity.URL_KEY, url);
        intent.putExtra(WebActivity.TITLE_KEY, title);
        startActivity(ActivityUtils.getTopActivity(), intent, null);
    }

    /** Opens the customer-service page. */
    public void openService() {
        openWebView(SERVICE_PAGE_URL, Utils.getApp().getString(R.string.app_common_service));
    }

    /** Same as {@link #openService}. */
    public void openCustomerService() {
        openService();
    }

    public void openInvite() {
        open(InviteActivity.class);
    }

    public void openShop() {
        open(ShopActivity.class);
    }

    /** Buying VIP time happens in the shop. */
    public void openVip() {
        open(ShopActivity.class);
    }

    /** Recharging happens in the shop. */
    public void openRecharge() {
        open(ShopActivity.class);
    }

    /** Registers the current guest user: links an account name and password to it. */
    public void openRegister() {
        open(LinkAccountActivity.class);
    }

    /**
     * Opens the QR-code pay page for an order: the pay session as QR text or, with {@code img},
     * the QR image at that address.
     */
    public void openPayPage(String payType, String payTypeTitle, String paySession, String img) {
        Intent intent = new Intent(Utils.getApp(), PayQRCodeActivity.class);
        intent.putExtra(PayQRCodeActivity.EXTRA_PAY_TYPE, payType);
        intent.putExtra(PayQRCodeActivity.EXTRA_PAY_TYPE_TITLE, payTypeTitle);
        intent.putExtra(PayQRCodeActivity.EXTRA_PAY_SESSION, paySession);
        intent.putExtra(PayQRCodeActivity.EXTRA_IMG, img);
        startActivity(ActivityUtils.getTopActivity(), intent, null);
    }
}
