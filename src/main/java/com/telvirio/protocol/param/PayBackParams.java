/*
 * Payment-callback request body whose paymold is the string of the given PayType. The full
 * constructor carries amount, order ID, shop ID and pay data. The short constructor keeps only the
 * order ID and type and sets the rest to empty strings.
 */
package com.telvirio.protocol.param;

/**
 * 充值请求参数
 */
public class PayBackParams {

    private String amount = "";
    private String orderid = "";
    private String paymold = "";
    private String shopid = "";
    private String paydata = "";

    public PayBackParams(String amount, String orderId, String shopid, String paydata, PayType type) {
        this.amount = amount;
        this.orderid = orderId;
        this.shopid = shopid;
        this.paydata = paydata;
        // A null type throws NullPointerException here, because getType is called on it.
        this.paymold = type.getType();
    }

    public PayBackParams(String orderId, PayType type) {
        this.amount = "";
        this.orderid = orderId;
        this.shopid = "";
        this.paydata = "";
        // Same here: type must not be null.
        this.paymold = type.getType();
    }

    public enum PayType{
        GOOGLE("google"),
        ONESTORE("onestore");


        String mType = "";
        PayType(String type) {
            mType = type;
        }

        /**
         * Returns the lowercase string given to the constant, e.g. GOOGLE gives "google".
         */
        public String getType() {
            return mType;
        }
    }

}
