/*
 * Callbacks for a result or message with data, and for error or failure codes.
 */
package com.telvirio.account.view;

public interface MessageView {

    <T> void showResult(T data, String msg);

    <T> void showMessage(T data, String msg);

    void showError(int code, String msg);

    void showFailure(int code, String msg);

}
