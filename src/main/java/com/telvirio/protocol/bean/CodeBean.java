package com.telvirio.protocol.bean;

/**
 * Answer of SDK_GET_CODE. Callers read no field of it.
 */
public class CodeBean {

    public CodeBean() {
    }
}
