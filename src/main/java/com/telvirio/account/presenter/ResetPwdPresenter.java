/*
 * Runs the reset-password flow in two independent requests, both posted through
 * HttpManager.postByRsa with CodeParams tagged "3". requestResetCode asks for a verification code.
 * resetPassword then sends the mobile, the new password and that code, which the caller must keep
 * between the two calls because the presenter stores nothing. Each response goes to the attached
 * ResetPwdView. A 200 response triggers the result and message callbacks, any other code triggers
 * an error callback with the server code, and a failed request passes -10 with the exception
 * message.
 */
package com.telvirio.account.presenter;

import android.app.Activity;

import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.baseui.ui.base.BasePresenter;
import com.telvirio.account.view.ResetPwdView;
import com.telvirio.plugin.manager.HttpManager;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.CodeBean;
import com.telvirio.protocol.param.CodeParams;

/**
 * 重置密码逻辑控制类
 */

public class ResetPwdPresenter extends BasePresenter<ResetPwdView> {

    //申请验证码
    public void requestResetCode(Activity context, String mobile) {
        // Same "3" tag as in resetPassword below, so both steps of the flow send the same value.
        CodeParams params = new CodeParams(mobile, "3");
        HttpManager.getInstance().postByRsa(SDKType.SDK_GET_CODE, context, params, new NetworkCallback<BaseBean<CodeBean>>() {
            @Override
            public void onFailure(Throwable e) {
                // -10 marks a request that produced no server response.
                view.get().showCodeError(-10, e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<CodeBean> result, String rawData) {
                if (result.getCode() == 200) {
                    view.get().showCodeResult(result.getData());
                    view.get().showResetMessage(result.getMsg());
                } else {
                    view.get().showCodeError(result.getCode(), result.getMsg());
                }
            }
        });
    }

    //重置密码
    public void resetPassword(Activity context, String mobile, String newpwd, String code) {
        // The four-argument form carries the new password alongside the code and the tag.
        CodeParams params = new CodeParams(mobile, newpwd, code, "3");
        // The payload is typed as Object and handed to the view unchanged.
        HttpManager.getInstance().postByRsa(SDKType.SDK_RESET_PWD, context, params, new NetworkCallback<BaseBean<Object>>() {
            @Override
            public void onFailure(Throwable e) {
                view.get().showResetError(-10, e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<Object> result, String rawData) {
                // Only 200 is a success; the result callback runs before the message callback.
                if (result.getCode() == 200) {
                    view.get().showResetResult(result.getData());
                    view.get().showResetMessage(result.getMsg());
                } else {
                    view.get().showResetError(result.getCode(), result.getMsg());
                }
            }
        });

    }
}
