/*
 * Read-only holder: with no setters, its two snake_case fields get values only by reflection, so
 * their names must match the server's JSON keys.
 */
package com.telvirio.protocol.bean;

/**
 * Exit dialog advertisement: click-through URL and image.
 */
public class ExitBean {

    private String advertising_url;
    private String advertising_img;

    public ExitBean() {
    }

    public String getAdvertising_url() {
        return advertising_url;
    }

    public String getAdvertising_img() {
        return advertising_img;
    }
}
