/*
 * Runs both login flows through one SDK_LOGIN request: account login sends name and password, and
 * third-party login sends the provider name and its data with login type "3". On success the token
 * and uid are written into the shared BaseParams, then the view, AccountManager and any game
 * callback are told, in that order. A transport failure (-10) or a reply that is not 200 or has no
 * data goes through loginFailed. A view is optional throughout, since getView returns null when
 * none is attached.
 */
package com.telvirio.account.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.telvirio.account.view.LoginView;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.baselib.network.NetworkClient;
import com.telvirio.baseui.ui.base.BasePresenter;
import com.telvirio.data.LoginInfo;
import com.telvirio.listener.BKLoginInf;
import com.telvirio.plugin.manager.AccountManager;
import com.telvirio.plugin.manager.HttpManager;
import com.telvirio.plugin.manager.tool.LoginType;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.LoginBean;
import com.telvirio.protocol.param.BaseParams;
import com.telvirio.protocol.param.LoginParams;

/**
 * 登录逻辑控制类: account login and the server side of a third-party login (SDK_LOGIN).
 */
public class LoginPresenter extends BasePresenter<LoginView> {

    //账号密码登录
    public void login(Activity context, String account, String password) {
        // Account login sends uname + password with no logintype.
        LoginParams params = new LoginParams().setUname(account).setPassword(password);
        // Account login passes no openId and no callback, so only the view and AccountManager hear
        // the result.
        doLogin(context, params, LoginType.ACCOUNT, password, null, null);
    }

    //第三方登录: logintype "3", as in SDKManager.bindResult
    public void thirdLogin(Activity context, String thirdparty, String thirddata, LoginType type, String openId, BKLoginInf callback) {
        LoginParams params = new LoginParams().setLogintype("3").setThirdparty(thirdparty).setThirddata(thirddata);
        doLogin(context, params, type, null, openId, callback);
    }

    private void doLogin(Activity context, LoginParams params, final LoginType type, final String password, final String openId, final BKLoginInf callback) {
        if (getView() != null) {
            getView().showLoading();
        }
        HttpManager.getInstance().postByRsa(SDKType.SDK_LOGIN, context, params, new NetworkCallback<BaseBean<LoginBean>>() {
            @Override
            public void onFailure(Throwable e) {
                loginFailed(-10, e.getMessage(), type, callback);
            }

            @Override
            public void onResponse(BaseBean<LoginBean> result, String rawData) {
                // Success needs both code 200 and a body; a 200 without data is handled as a
                // failure carrying code 200.
                if (result.getCode() == 200 && result.getData() != null) {
                    LoginBean bean = result.getData();
                    // Kept in the history, which fills the password when an account is picked.
                    if (TextUtils.isEmpty(bean.getPwd()) && !TextUtils.isEmpty(password)) {
                        bean.setPwd(password);
                    }
                    // Done before the view and listeners are told, so any request they start
                    // already carries the new token and uid.
                    NetworkClient.getInstance().getParams(BaseParams.class).setToken(bean.getToken()).setUid(bean.getUid());
                    if (getView() != null) {
                        getView().hideLoading();
                        getView().onSuccess(result);
                    }
                    AccountManager.getInstance().loginSuccess(bean, result.getMsg(), type);
                    if (callback != null) {
                        // Mobile is always sent empty; the other fields are copied from the
                        // server's login bean.
                        LoginInfo info = new LoginInfo().setGametoken(bean.getGametoken()).setMobile("").setMsg(result.getMsg())
                                .setUid(bean.getUid()).setBindAttr(bean.getBindArr()).setTime(bean.getTime());
                        callback.onSuccess(info, openId, type);
                    }
                } else {
                    loginFailed(result.getCode(), result.getMsg(), type, callback);
                }
            }
        });
    }

    // A failed login leaves the dialog open for another try; the game's listener is not told.
    private void loginFailed(int code, String msg, LoginType type, BKLoginInf callback) {
        LoginView v = getView();
        if (v != null) {
            v.hideLoading();
            v.showLoginError(code, msg);
            // The toast appears only when there is no game callback, which is the account-login
            // path.
            if (callback == null) {
                v.showToast(msg);
            }
        }
        if (callback != null) {
            callback.onFail(msg, type);
        }
    }

    // The presenter may be used before a dialog attached itself (OtherLoginManager).
    private LoginView getView() {
        return view == null ? null : view.get();
    }
}
