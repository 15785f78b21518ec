package com.telvirio.account.view;

/**
 * 重置密码处理接口
 */

public interface ResetPwdView {

    /**
     * Presenters pass -10 or the server code here.
     */
    void showCodeError(int code, String msg);

    <T> void showCodeResult(T data);

    void showResetError(int code, String msg);

    <T> void showResetResult(T data);

    void showResetMessage(String msg);

}
