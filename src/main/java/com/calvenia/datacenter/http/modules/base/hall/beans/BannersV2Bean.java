package com.calvenia.datacenter.http.modules.base.hall.beans;

import java.util.ArrayList;
import java.util.List;

/** The home banners. */
public class BannersV2Bean {
    private List<BannerBean> banners = new ArrayList<>();

    public List<BannerBean> getBanners() {
        return banners;
    }

    /** One banner: its image URL and the URL a tap opens (may be empty). */
    public static class BannerBean {
        private String cover;
        private String url;

        public String getCover() {
            return cover;
        }

        public String getUrl() {
            return url;
        }
    }
}
