/*
 * Minimal callbacks: success data, or an error code with a message.
 */
package com.telvirio.account.view;

/**
 * 结果返回View的处理接口
 */

public interface ResultView {

    <T> void onSuccess(T data);

    void showError(int code, String msg);
}
