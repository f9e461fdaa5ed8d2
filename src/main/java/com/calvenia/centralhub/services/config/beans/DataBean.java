package com.calvenia.centralhub.services.config.beans;

/**
 * Payload of the remote config: the API server's address, site links, the support chat widget
 * and the Android release.
 */
public class DataBean {
    /** Base URL of the API server (HttpBuilder prefixes every API path with it). */
    private String apiUrl;
    private String officialWebsite;
    private String userAgreement;
    private String privacyPolicy;
    private SalesiqConfig salesiq;
    private AndroidBean android;

    public String getApiUrl() {
        return apiUrl;
    }

    public String getOfficialWebsite() {
        return officialWebsite;
    }

    public String getUserAgreement() {
        return userAgreement;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public SalesiqConfig getSalesiq() {
        return salesiq;
    }

    public void setSalesiq(SalesiqConfig salesiq) {
        this.salesiq = salesiq;
    }

    public AndroidBean getAndroid() {
        return android;
    }

    /** The support chat widget; {@code wc} is its widget code. */
    public static class SalesiqConfig {
        private String wc;

        public SalesiqConfig() {
        }

        public SalesiqConfig(String wc) {
            this.wc = wc;
        }

        public String getWc() {
            return wc;
        }
    }
}
