/*
 * Asks the server for the exit-dialog content with no request params and hands the result to the
 * attached view. Success needs code 200 and non-null data, so onSuccess never receives null; any
 * other reply sends the server's code and message to showError.
 */
package com.telvirio.account.presenter;

import com.telvirio.TelviRio;
import com.telvirio.account.view.ResultView;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.baseui.ui.base.BasePresenter;
import com.telvirio.plugin.manager.HttpManager;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.ExitBean;

/**
 * Exit dialogs: fetches the exit-ad image and link (SDK_EXIT).
 */
public class DialogPresenter extends BasePresenter<ResultView> {

    public void getExitInfo() {
        HttpManager.getInstance().postByRsa(SDKType.SDK_EXIT, TelviRio.getInstance().getActivity(), null, new NetworkCallback<BaseBean<ExitBean>>() {
            @Override
            public void onFailure(Throwable e) {
                // -10: failed before any server reply, as in the other presenters.
                view.get().showError(-10, e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<ExitBean> result, String rawData) {
                // A 200 reply with no data still counts as an error and reaches showError with
                // code 200.
                if (result.getCode() == 200 && result.getData() != null) {
                    view.get().onSuccess(result.getData());
                } else {
                    view.get().showError(result.getCode(), result.getMsg());
                }
            }
        });
    }
}
