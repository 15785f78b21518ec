/*
 * Login screen callbacks: success data, error code with message, loading state, toast.
 */
package com.telvirio.account.view;

/**
 * 登录View的处理接口
 */

public interface LoginView {
    <T> void onSuccess(T data);

    void showLoginError(int code, String msg);

    void showLoading();

    void hideLoading();

    void showToast(String msg);

}
