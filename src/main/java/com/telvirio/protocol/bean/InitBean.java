/*
 * Holds the setup values the server returns at start: a token, service and logo links, whether
 * sign-up needs an email code, which third-party sign-ins to offer, and an int flag. With no
 * setters, values arrive only through JSON deserialization.
 */
package com.telvirio.protocol.bean;

import java.util.List;

/**
 * Answer of SDK_INIT.
 */
public class InitBean {

    private String token;
    private String staff_service;
    // "1" when registration needs an email code
    private String is_email_verify;
    private String logo_imgurl;
    // "visitor", "google", "facebook", "naver"
    private List<String> third_party;
    private int user_float;

    public InitBean() {
    }

    public String getToken() {
        return token;
    }

    public String getStaff_service() {
        return staff_service;
    }

    public String getIs_email_verify() {
        return is_email_verify;
    }

    public String getLogo_imgurl() {
        return logo_imgurl;
    }

    /**
     * Returns the field itself, not a copy, and null when the answer had no third_party key, since
     * nothing else sets the field.
     */
    public List<String> getThird_party() {
        return third_party;
    }

    public int getUser_float() {
        return user_float;
    }
}
