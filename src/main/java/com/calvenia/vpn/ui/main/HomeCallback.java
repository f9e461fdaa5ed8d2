package com.calvenia.vpn.ui.main;

import android.text.TextUtils;

import com.calvenia.datacenter.http.modules.base.hall.beans.BannersV2Bean;
import com.calvenia.datacenter.manager.AccountManager;
import com.calvenia.vpn.service.RouterImpl;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.functions.Consumer;

/**
 * Callbacks of the home page, by kind: 0 receives the banner list and fills the banner, 1 is the
 * banner's click listener and opens the tapped banner's link, 2 is the refresh timer and re-reads
 * AccountManager's refreshing flag (the spinner keeps turning while it is still set).
 */
final class HomeCallback implements Consumer, OnBannerListener {
    public final HomeFragment fragment;
    public final int kind;

    HomeCallback(HomeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        if (kind == 0) {
            BannersV2Bean bean = (BannersV2Bean) o;
            fragment.banner.setDatas(bean.getBanners());
            fragment.updateBannerVisibility();
        } else {
            fragment.setRefreshing(AccountManager.getInstance().refreshing);
        }
    }

    @Override
    public void OnBannerClick(Object data, int position) {
        // An empty link makes the banner a picture only.
        String url = ((BannersV2Bean.BannerBean) data).getUrl();
        if (!TextUtils.isEmpty(url)) {
            RouterImpl.getInstance().openUrl(url);
        }
    }
}
