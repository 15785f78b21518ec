/*
 * Request body built by chaining setters from the empty constructor; which fields are set decides
 * the login kind. With no getters, the object is read only by serializing its fields.
 */
package com.telvirio.protocol.param;

/**
 * Login / bind body. logintype: "999" token login (uname + validJwtString), "3" third party
 * (thirdparty + thirddata); unset for an account login (uname + password).
 */
public class LoginParams {

    private String logintype;
    private String thirdparty;
    private String thirddata;
    private String uname;
    private String password;
    private String validJwtString;

    public LoginParams() {
    }

    /**
     * Each setter returns this, so a whole body fits in one chain. Fields never set stay null,
     * which is how an account login leaves logintype unset.
     */
    public LoginParams setLogintype(String logintype) {
        this.logintype = logintype;
        return this;
    }

    public LoginParams setThirdparty(String thirdparty) {
        this.thirdparty = thirdparty;
        return this;
    }

    public LoginParams setThirddata(String thirddata) {
        this.thirddata = thirddata;
        return this;
    }

    public LoginParams setUname(String uname) {
        this.uname = uname;
        return this;
    }

    public LoginParams setPassword(String password) {
        this.password = password;
        return this;
    }

    public LoginParams setValidJwtString(String validJwtString) {
        this.validJwtString = validJwtString;
        return this;
    }
}
