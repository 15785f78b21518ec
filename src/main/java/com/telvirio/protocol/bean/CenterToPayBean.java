package com.telvirio.protocol.bean;

/**
 * Answer of SDK_PAY_GET: the server order id and the web pay page.
 */
public class CenterToPayBean {

    private String payUrl;
    private String billno;

    public CenterToPayBean() {
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getBillno() {
        return billno;
    }
}
