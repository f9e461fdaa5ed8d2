package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

import java.util.ArrayList;
import java.util.List;

/** The payment methods offered for an amount. */
public class PayTypesV2Bean {
    private List<PayMethodBean> pay_methods = new ArrayList<>();

    public List<PayMethodBean> getPay_methods() {
        return pay_methods;
    }

    /** A payment method: pay_type (e.g. alipay, wechat, usdt), the name listed, the title of its pay page, an icon URL (may be empty). */
    public static class PayMethodBean {
        private String pay_type;
        private String pay_type_name;
        private String pay_type_title;
        private String pay_type_icon;

        public String getPay_type() {
            return pay_type;
        }

        public String getPay_type_name() {
            return pay_type_name;
        }

        public String getPay_type_title() {
            return pay_type_title;
        }

        public String getPay_type_icon() {
            return pay_type_icon;
        }
    }
}
