/*
 * Filled only by JSON deserialization, since no field has a setter. A missing key leaves the
 * default: false, null or 0.
 */
package com.telvirio.protocol.bean;

/**
 * Answer of SDK_UPDATE. updatetype 2 is a forced update; updatecontent is a URL.
 */
public class UpdateBean {

    private boolean newversion;
    private String versionurl;
    private String title;
    private int updatetype;
    private String updatecontent;

    public UpdateBean() {
    }

    /**
     * The getter is named get, not is; it returns false when the answer lacked the key.
     */
    public boolean getNewversion() {
        return newversion;
    }

    public String getVersionurl() {
        return versionurl;
    }

    public String getTitle() {
        return title;
    }

    public int getUpdatetype() {
        return updatetype;
    }

    public String getUpdatecontent() {
        return updatecontent;
    }
}
