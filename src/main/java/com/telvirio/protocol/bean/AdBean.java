package com.telvirio.protocol.bean;

/**
 * Server pay flags (answer of SDK_PAY_REPORT_QUERY and SDK_PAY_BACK). Not the same class as
 * plugin.adtype.AdBean.
 */
public class AdBean {

    private boolean inform;
    private String first_pay;

    public AdBean() {
    }

    public boolean isInform() {
        return inform;
    }

    public String getFirst_pay() {
        return first_pay;
    }
}
