package com.calvenia.vpn.service;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.calvenia.centralhub.services.config.IConfigProvider;
import com.calvenia.centralhub.services.config.beans.AppConfigBean;
import com.calvenia.centralhub.services.config.beans.DataBean;
import com.calvenia.centralhub.services.config.beans.GoogleBean;
import com.jsdata.phase.app.R;

/**
 * The app's settings come from its string resources. The remote config address is the
 * resource {@code app_config_url} until the user enters another one.
 */
public final class ConfigProviderImpl implements IConfigProvider {
    public static ConfigProviderImpl instance;

    /** The address entered by the user, or null to use the resource. */
    public volatile String configUrl;

    @Override
    public AppConfigBean getConfig() {
        Context context = Utils.getApp();
        return new AppConfigBean(new GoogleBean(context.getString(R.string.app_google_server_client_id)));
    }

    @Override
    public DataBean getDefaultData() {
        DataBean data = new DataBean();
        data.setSalesiq(new DataBean.SalesiqConfig(Utils.getApp().getString(R.string.app_salesiq_wc)));
        return data;
    }

    @Override
    public String getConfigUrl() {
        String url = configUrl;
        return url != null ? url : Utils.getApp().getString(R.string.app_config_url);
    }

    @Override
    public void setConfigUrl(String url) {
        this.configUrl = url;
    }
}
