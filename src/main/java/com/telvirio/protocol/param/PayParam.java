/*
 * Built by chaining its three setters, each returning this, from the empty constructor. With no
 * getters, fields are read only through serialization, and unset ones stay null.
 */
package com.telvirio.protocol.param;

/**
 * Body of SDK_QUERY_ORDER: ord is the Base64 order-id array.
 */
public class PayParam {

    private String appid;
    private String token;
    private String ord;

    public PayParam() {
    }

    public PayParam setAppid(String appid) {
        this.appid = appid;
        return this;
    }

    public PayParam setToken(String token) {
        this.token = token;
        return this;
    }

    public PayParam setOrd(String ord) {
        this.ord = ord;
        return this;
    }
}
