/*
 * Sends two RSA-posted requests for the attached view: one asks the server for an email code of
 * the bind type, the other sends email, password and code to finish the bind. Code 200 means
 * success; any other code goes to the view with the server's message, and a failure before any
 * reply is reported as -10. The code step answers through showMessage/showError and the bind step
 * through showResult/showFailure, so the view can tell which step replied.
 */
package com.telvirio.account.presenter;

import com.telvirio.TelviRio;
import com.telvirio.account.view.MessageView;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.baseui.ui.base.BasePresenter;
import com.telvirio.plugin.manager.HttpManager;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.CodeBean;
import com.telvirio.protocol.param.CodeParams;

/**
 * Binds an email to the current (visitor) account: a code request, then the bind itself.
 */
public class BindEmailPresenter extends BasePresenter<MessageView> {

    // Code type for an email bind ("1" register, "3" password reset).
    private static final String CODE_TYPE_BIND = "2";

    //申请绑定验证码
    public void sendCode(String email) {
        CodeParams params = new CodeParams(email, CODE_TYPE_BIND);
        // The activity comes from the TelviRio singleton rather than a parameter, so a current
        // activity must be set there before this is called.
        HttpManager.getInstance().postByRsa(SDKType.SDK_GET_CODE, TelviRio.getInstance().getActivity(), params, new NetworkCallback<BaseBean<CodeBean>>() {
            @Override
            public void onFailure(Throwable e) {
                view.get().showError(-10, e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<CodeBean> result, String rawData) {
                // Only code 200 counts as success; its data may be null and is handed to the view
                // as it is.
                if (result.getCode() == 200) {
                    view.get().showMessage(result.getData(), result.getMsg());
                } else {
                    view.get().showError(result.getCode(), result.getMsg());
                }
            }
        });
    }

    //绑定邮箱
    public void bindEmail(String email, String code, String pwd) {
        // CodeParams(uname, password, verifycode, type), the order of RegisterParams.
        CodeParams params = new CodeParams(email, pwd, code, CODE_TYPE_BIND);
        HttpManager.getInstance().postByRsa(SDKType.SDK_BIND_EMAIL, TelviRio.getInstance().getActivity(), params, new NetworkCallback<BaseBean<Object>>() {
            @Override
            public void onFailure(Throwable e) {
                view.get().showFailure(-10, e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<Object> result, String rawData) {
                if (result.getCode() == 200) {
                    view.get().showResult(result.getData(), result.getMsg());
                } else {
                    view.get().showFailure(result.getCode(), result.getMsg());
                }
            }
        });
    }
}
