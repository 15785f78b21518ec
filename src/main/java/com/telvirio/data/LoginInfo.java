/*
 * Carries one login result as a value object built with chained setters that each return this.
 * Only gametoken, uid and time can be read back through getters; mobile, msg and bindAttr have no
 * getter here.
 */
package com.telvirio.data;

import java.util.List;

/**
 * Login result handed to the game (BKInf&lt;LoginInfo&gt;.onSuccess).
 */
public class LoginInfo {

    private String gametoken;
    private String mobile;
    private String msg;
    private String uid;
    /**
     * The list reference is stored as passed, with no copy made in this setter.
     */
    private List<String> bindAttr;
    private String time;

    public LoginInfo() {
    }

    public LoginInfo setGametoken(String gametoken) {
        this.gametoken = gametoken;
        return this;
    }

    public LoginInfo setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public LoginInfo setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public LoginInfo setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public LoginInfo setBindAttr(List<String> bindAttr) {
        this.bindAttr = bindAttr;
        return this;
    }

    public LoginInfo setTime(String time) {
        this.time = time;
        return this;
    }

    public String getGametoken() {
        return gametoken;
    }

    public String getUid() {
        return uid;
    }

    public String getTime() {
        return time;
    }
}
