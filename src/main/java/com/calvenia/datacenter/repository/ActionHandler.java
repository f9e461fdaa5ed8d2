package com.calvenia.datacenter.repository;

import android.view.View;

import com.calvenia.datacenter.http.modules.base.base.beans.ConfigBean;
import com.calvenia.datacenter.proxy.ApiConfigProxy;
import com.calvenia.vpn.ui.dialog.RouteDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.List;

/**
 * Row taps handed to the data layer, by kind. 28: a route row of RouteDialog (rows follow the
 * config's available_routes): closes the dialog and switches to that route.
 */
public final class ActionHandler implements OnItemClickListener {
    public final Object target;
    public final int kind;

    public ActionHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (kind != 28) {
            return;
        }
        RouteDialog dialog = (RouteDialog) target;
        dialog.dismiss();
        ConfigBean config = ApiConfigProxy.getInstance().config;
        if (config == null) {
            return;
        }
        List<Integer> routes = config.getAvailable_routes();
        if (routes != null && position >= 0 && position < routes.size()) {
            VPNRepository.getInstance().setRoute(routes.get(position));
        }
    }
}
