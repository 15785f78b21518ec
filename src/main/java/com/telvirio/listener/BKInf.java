package com.telvirio.listener;

/**
 * Result callback of an SDK call.
 */
public interface BKInf<T> {

    void onSuccess(T data, String msg);

    void onFail(String msg);
}
