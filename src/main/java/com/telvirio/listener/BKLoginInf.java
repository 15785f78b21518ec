/*
 * Reports the outcome of a third-party login, naming the login type on both success and failure.
 */
package com.telvirio.listener;

import com.telvirio.data.LoginInfo;
import com.telvirio.plugin.manager.tool.LoginType;

/**
 * Third-party login result.
 */
public interface BKLoginInf {

    void onSuccess(LoginInfo info, String openId, LoginType type);

    void onFail(String msg, LoginType type);
}
