/*
 * Drives the pay dialog in two steps: requestPayList fetches the channels for an amount and
 * product, and centerToPay, once a channel is picked, builds order params from the pay info and
 * that channel with GooglePayManager.orderParams and requests a web-pay order. Each step answers
 * through its own pair of view methods, showCodeSuccess/showCodeFailure and
 * showCodeResult/showCodeError, with -10 for a failure before any reply and the server's code
 * otherwise.
 */
package com.telvirio.account.presenter;

import android.app.Activity;

import com.telvirio.account.view.CodeView;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.baseui.ui.base.BasePresenter;
import com.telvirio.data.PayInfo;
import com.telvirio.plugin.manager.GooglePayManager;
import com.telvirio.plugin.manager.HttpManager;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.CenterToPayBean;
import com.telvirio.protocol.bean.GetPayBean;
import com.telvirio.protocol.param.CenterToPayParams;
import com.telvirio.protocol.param.GetPayParams;

/**
 * Pay dialog: the server's pay channels (SDK_PAY_TYPE) and the web-pay order (SDK_PAY_GET).
 */
public class PayPresenter extends BasePresenter<CodeView> {

    //获取支付方式列表
    public void requestPayList(Activity context, String amount, String productId) {
        GetPayParams params = new GetPayParams(amount, productId);
        HttpManager.getInstance().postByRsa(SDKType.SDK_PAY_TYPE, context, params, new NetworkCallback<BaseBean<GetPayBean>>() {
            @Override
            public void onFailure(Throwable e) {
                view.get().showCodeFailure(-10, e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<GetPayBean> result, String rawData) {
                // The dialog reads the first entry, so an empty channel list counts as a failure.
                if (result.getCode() == 200 && result.getData() != null
                        && result.getData().getPaylist() != null && result.getData().getPaylist().size() > 0) {
                    view.get().showCodeSuccess(result.getData());
                } else {
                    // Also reached on code 200 when the body or its channel list is missing or
                    // empty, so the view can get a failure carrying 200.
                    view.get().showCodeFailure(result.getCode(), result.getMsg());
                }
            }
        });
    }

    //生成网页支付订单
    public void centerToPay(Activity context, PayInfo payInfo, GetPayBean.PayList payList) {
        // The params depend on the chosen channel, so payList is expected to be an entry from the
        // list requestPayList returned.
        CenterToPayParams payParams = GooglePayManager.orderParams(payInfo, payList);
        HttpManager.getInstance().postByRsa(SDKType.SDK_PAY_GET, context, payParams, new NetworkCallback<BaseBean<CenterToPayBean>>() {
            @Override
            public void onFailure(Throwable e) {
                view.get().showCodeError(-10, e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<CenterToPayBean> result, String rawData) {
                // An order reply without data is reported as an error even when the code is 200.
                if (result.getCode() == 200 && result.getData() != null) {
                    view.get().showCodeResult(result.getData());
                } else {
                    view.get().showCodeError(result.getCode(), result.getMsg());
                }
            }
        });
    }
}
