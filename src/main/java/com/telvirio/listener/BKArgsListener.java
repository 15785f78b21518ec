package com.telvirio.listener;

/**
 * Third-party sign-in result for a bind. Google: objs[0] is a GetTokenResult. Facebook: objs[0] is
 * an AccessToken and objs[1] the token. onFail: objs[0] is the message.
 */
public interface BKArgsListener {

    void onSuccess(Object... objs);

    void onFail(Object... objs);
}
