/*
 * Callbacks that RegisterPresenter drives: registration success, error and message, and
 * verification-code result or error.
 */
package com.telvirio.account.view;

/**
 * 注册的View处理接口
 */

public interface RegisterView {

    <T> void onSuccess(T data);

    void showRegisterError(int code, String msg);

    void showRegisterMessage(String msg);

    void showCodeError(int code, String msg);

    <T> void showCodeResult(T data);
}
