package com.telvirio.protocol.bean;

/**
 * Envelope of every server answer: {"code":int,"msg":String,"data":T}. code 200 means ok.
 */
public class BaseBean<T> {

    private int code;
    private String msg;
    private T data;

    public BaseBean() {
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
