package com.calvenia.vpn.ui.main;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.vpn.service.RouterImpl;

import io.reactivex.functions.Consumer;

/**
 * Opens the help page (the config's common-problem URL) once the mine page's gate lets the click
 * through. The kind is not read here; the mine page passes 1 for the help row.
 */
final class HelpPageConsumer implements Consumer {
    public final ConfigBean config;
    public final int kind;

    HelpPageConsumer(ConfigBean config, int kind) {
        this.config = config;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        RouterImpl.getInstance().openUrl(config.getCommon_problem_url());
    }
}
