/*
 * Built with the six-argument constructor, and rebuilt from stored JSON through the empty one. pwd
 * is the only field that can change afterwards, so an entry's password can be replaced without
 * rebuilding it.
 */
package com.telvirio.protocol.bean;

/**
 * One saved login (HistoryManager keeps them as Base64 JSON). loginType is LoginType.getType().
 */
public class LoginHistoryBean {

    private String userName;
    private String pwd;
    private long loginTime;
    private String loginType;
    private String uid;
    private String validJwtString;

    public LoginHistoryBean() {
    }

    /**
     * uid and loginType have no getters, so they are read back only when the object is serialized.
     */
    public LoginHistoryBean(String userName, String pwd, long loginTime, String loginType, String uid, String validJwtString) {
        this.userName = userName;
        this.pwd = pwd;
        this.loginTime = loginTime;
        this.loginType = loginType;
        this.uid = uid;
        this.validJwtString = validJwtString;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getValidJwtString() {
        return validJwtString;
    }
}
