package com.calvenia.centralhub.services.config;

import com.calvenia.centralhub.services.config.beans.AppConfigBean;
import com.calvenia.centralhub.services.config.beans.DataBean;

/**
 * The app's settings: its own config, the defaults used where the remote config leaves a value
 * out, and the address the remote config is fetched from.
 */
public interface IConfigProvider {
    AppConfigBean getConfig();

    DataBean getDefaultData();

    /** The address of the remote config: the one the user entered, else the app's setting. */
    String getConfigUrl();

    /** Makes the remote config be fetched from {@code url} from now on. */
    void setConfigUrl(String url);
}
