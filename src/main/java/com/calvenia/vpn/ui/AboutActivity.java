/*
 * Shows the app's version and, driven by the server config, links to the official website, user
 * agreement and privacy policy. initView fills the views, sets visibility from the current config,
 * attaches click listeners, and registers on the shared event bus as its last step.
 * releaseResources unregisters from that bus. Clicks are routed through onThrottleClick, which
 * re-reads the config to pick a URL and opens it in the browser or an in-app web view. A
 * config-change event refreshes only the website row.
 */
package com.calvenia.vpn.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.AppUtils;
import com.calvenia.core.utils.I18nUtil;
import com.calvenia.datacenter.event.ServerConfigChangedEvent;
import com.calvenia.datacenter.proxy.ServerConfigProxy;
import com.calvenia.datacenter.repository.CommonRepository;
import com.calvenia.uikit.activity.BaseActivity;
import com.calvenia.uikit.util.ThrottleClickListener;
import com.calvenia.vpn.service.RouterImpl;
import com.jsdata.phase.app.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity implements ThrottleClickListener {
    public static final int DEFAULT_VALUE = 0;
    public ImageView logoView;
    public TextView versionView;
    public TextView agreementView;
    public TextView privacyView;
    public TextView splitView;
    public ConstraintLayout websiteLayout;

    public AboutActivity() {
    }

    @Override
    public final int getNaviViewId() {
        return R.id.vw_navi;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.app_activity_about;
    }

    @Override
    public final int getStatusViewId() {
        return R.id.vw_status;

    }

    /**
     * Pairs with the register call at the end of initView, so the event bus stops delivering
     * config events to this activity.
     */
    @Override
    public final void releaseResources() {
        // Unregistering here is needed because the bus keeps the activity as a subscriber until
        // this call.
        CommonRepository.getInstance().getEventBus().unregister(this);
    }

    @Override
    public final void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        logoView = ((ImageView) findViewById(R.id.iv_logo));
        websiteLayout = ((ConstraintLayout) findViewById(R.id.cl_website));
        versionView = ((TextView) findViewById(R.id.tv_version));
        agreementView = ((TextView) findViewById(R.id.tv_agreement));
        splitView = ((TextView) findViewById(R.id.tv_split));
        privacyView = ((TextView) findViewById(R.id.tv_privacy));

        // Fills the version string template with both the version name and the numeric version
        // code.
        String versionValue = I18nUtil.format(
            getString(R.string.app_about_version_value),
            AppUtils.getAppVersionName(),
            AppUtils.getAppVersionCode()
        );
        versionView.setText(versionValue);

        String agreementUrl = ServerConfigProxy.getInstance().config.getData().getUserAgreement();
        String privacyUrl = ServerConfigProxy.getInstance().config.getData().getPrivacyPolicy();

        // 用户协议或隐私政策配置任一个即显示全部
        if (TextUtils.isEmpty(agreementUrl) && TextUtils.isEmpty(privacyUrl)) {
            // When both URLs are empty, the separator is hidden with the two links. If only one
            // URL is set, both links still show. The link with the empty URL then does nothing on
            // click, because onThrottleClick skips empty URLs.
            agreementView.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            privacyView.setVisibility(View.GONE);
        } else {
            agreementView.setVisibility(View.VISIBLE);
            splitView.setVisibility(View.VISIBLE);
            privacyView.setVisibility(View.VISIBLE);
        }

        // The logo and version listeners get different int arguments. The other three views share
        // this activity as their listener and are told apart by view id in onThrottleClick.
        logoView.setOnClickListener(new AboutClickListener(0));
        versionView.setOnClickListener(new AboutClickListener(1));
        websiteLayout.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        // Runs before registering on the bus, so the row matches the config present at creation.
        // Later changes arrive through onServerConfigChanged.
        updateWebsiteVisibility();

        // Registration comes last, after every view field is assigned, because an event handler
        // calls updateWebsiteVisibility, which uses websiteLayout.
        CommonRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Hides the website row when the configured URL is null or empty, and shows it otherwise. This
     * is the only visibility that is refreshed after creation.
     */
    public final void updateWebsiteVisibility() {
        String url = ServerConfigProxy.getInstance().config.getData().getOfficialWebsite();
        if (TextUtils.isEmpty(url)) {
            websiteLayout.setVisibility(View.GONE);
        } else {
            websiteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Hands the click to the interface's default onClick. The per-view handling lives in
        // onThrottleClick.
        ThrottleClickListener.super.onClick(view);
    }

    @Override
    public void onThrottleClick(View view) {
        // Each branch reads the URL from the config at click time, so it uses the latest value
        // rather than the one seen in initView. An id that matches none of the three branches is
        // ignored.
        String url;
        int viewId = view.getId();
        if (viewId == R.id.cl_website) {
            url = ServerConfigProxy.getInstance().config.getData().getOfficialWebsite();
            if (!TextUtils.isEmpty(url)) {
                // The website opens in an external browser. The agreement and privacy links open
                // in the app's web view, titled with a localized string.
                RouterImpl.getInstance().openBrowser(url);
            }
        } else if (viewId == R.id.tv_agreement) {
            url = ServerConfigProxy.getInstance().config.getData().getUserAgreement();
            if (!TextUtils.isEmpty(url)) {
                RouterImpl.getInstance().openWebView(
                    url,
                    getString(R.string.app_common_user_agreement)
                );
            }
        } else if (viewId == R.id.tv_privacy) {
            url = ServerConfigProxy.getInstance().config.getData().getPrivacyPolicy();
            if (!TextUtils.isEmpty(url)) {
                RouterImpl.getInstance().openWebView(
                    url,
                    getString(R.string.app_common_privacy_policy)
                );
            }
        }
    }

    /**
     * MAIN thread mode makes the bus call this on the main thread, so the view can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onServerConfigChanged(ServerConfigChangedEvent event) {
        updateWebsiteVisibility();
    }
}
