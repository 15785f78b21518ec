/*
 * Sends registration and verification-code requests to the server and passes each response to the
 * attached RegisterView. The three register entry points differ only in how RegisterParams is
 * built: account and password, mobile with password and code, or empty for a visitor. All three
 * funnel into doRegister, which posts under SDK_REGISTER through HttpManager.postByRsa. A 200
 * response triggers the view's success and message callbacks and stores the returned token and uid
 * in the BaseParams held by NetworkClient. Any other server code, or a failed request, goes to an
 * error callback instead.
 */
package com.telvirio.account.presenter;

import android.app.Activity;

import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.baselib.network.NetworkClient;
import com.telvirio.baseui.ui.base.BasePresenter;
import com.telvirio.account.view.RegisterView;
import com.telvirio.plugin.manager.AccountManager;
import com.telvirio.plugin.manager.HttpManager;
import com.telvirio.plugin.manager.tool.LoginType;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.CodeBean;
import com.telvirio.protocol.bean.LoginBean;
import com.telvirio.protocol.param.BaseParams;
import com.telvirio.protocol.param.CodeParams;
import com.telvirio.protocol.param.RegisterParams;

/**
 * 注册/游客注册逻辑控制类
 */

public class RegisterPresenter extends BasePresenter<RegisterView> {

    //普通注册
    public void registerByAccount(Activity context, String account, String pwd) {
        // Two-argument form carries only account and password, with no verification code.
        RegisterParams params = new RegisterParams(account, pwd);
        doRegister(context, params, LoginType.REGISTER);
    }

    //手机验证码的注册
    public void registerWithCode(Activity context, String mobile, String pwd, String code) {
        // Three-argument form adds the SMS code, but the type stays REGISTER, so a success is
        // reported to AccountManager exactly as for a plain account registration.
        RegisterParams params = new RegisterParams(mobile, pwd, code);
        doRegister(context, params, LoginType.REGISTER);
    }

    //申请验证码
    public void requestCode(Activity context, String mobile) {
        // The second argument is fixed at "1" here, while the reset-password flow sends "3" to the
        // same SDK_GET_CODE request.
        CodeParams params = new CodeParams(mobile, "1");
        HttpManager.getInstance().postByRsa(SDKType.SDK_GET_CODE, context, params, new NetworkCallback<BaseBean<CodeBean>>() {
            @Override
            public void onFailure(Throwable e) {
                // -10 is used when no server response exists, which keeps transport failures apart
                // from codes the server returns.
                view.get().showCodeError(-10, e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<CodeBean> result, String rawData) {
                // Only 200 counts as success; the code data reaches the view before the server
                // message does.
                if (result.getCode() == 200) {
                    view.get().showCodeResult(result.getData());
                    view.get().showRegisterMessage(result.getMsg());
                } else {
                    view.get().showCodeError(result.getCode(), result.getMsg());
                }
            }
        });
    }

    //游客登录
    public void registerAsVisitor(Activity context) {
        // No-argument params, so a visitor registration sends no credentials.
        RegisterParams params = new RegisterParams();
        doRegister(context, params, LoginType.VISITOR);

    }

    //注册网络请求
    public void doRegister(Activity context, RegisterParams params, LoginType type) {
        NetworkCallback<BaseBean<LoginBean>> callback = new NetworkCallback<BaseBean<LoginBean>>() {

            @Override
            public void onFailure(Throwable e) {
                view.get().showRegisterError(-10, e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<LoginBean> result, String rawData) {
                // Any code other than 200 goes to showRegisterError with the server's own code and
                // message.
                if (result.getCode() == 200) {
                    view.get().onSuccess(result);
                    view.get().showRegisterMessage(result.getMsg());
                    // The token and uid from the response are written into the BaseParams instance
                    // obtained from NetworkClient, and this happens after the view callbacks. On a
                    // 200 response the data object must hold both values.
                    NetworkClient.getInstance().getParams(BaseParams.class).setToken(result.getData().getToken()).setUid(result.getData().getUid());
                    //非游客账号即注册账号
                    if (type != LoginType.VISITOR) {
                        // This always passes LoginType.REGISTER; visitors are filtered out by the
                        // check above, so only registered accounts reach AccountManager.
                        AccountManager.getInstance().registerSuccess(result.getData(), result.getMsg(), LoginType.REGISTER);
                    }
                } else {
                    view.get().showRegisterError(result.getCode(), result.getMsg());
                }
            }
        };

        // The request is asynchronous: doRegister returns at once and HttpManager calls back into
        // the callback later.
        HttpManager.getInstance().postByRsa(SDKType.SDK_REGISTER, context, params, callback);

    }
}
