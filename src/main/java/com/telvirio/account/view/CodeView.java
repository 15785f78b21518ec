/*
 * Callbacks for a verification-code request: data on success, code and message otherwise.
 */
package com.telvirio.account.view;

/**
 * 验证码请求的结果view
 */

public interface CodeView {

    <T> void showCodeSuccess(T data);

    void showCodeFailure(int code, String msg);

    void showCodeError(int code, String msg);

    <T> void showCodeResult(T data);

}
