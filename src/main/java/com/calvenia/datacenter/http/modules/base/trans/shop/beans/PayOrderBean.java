package com.calvenia.datacenter.http.modules.base.trans.shop.beans;

/** The answer to paying an invoice: need_out_pay false means it is paid already; otherwise open_pay_type says how pay_session (a URL, QR code text or image) is opened. */
public class PayOrderBean {
    private boolean need_out_pay;
    private int open_pay_type;
    private String pay_session;

    public boolean isNeed_out_pay() {
        return need_out_pay;
    }

    public int getOpen_pay_type() {
        return open_pay_type;
    }

    public String getPay_session() {
        return pay_session;
    }
}
