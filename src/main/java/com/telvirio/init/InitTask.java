/*
 * Sends one init request through HttpManager.postByRsa with no body and turns the reply into a
 * BKInf callback. A network failure passes the exception message to onFail. A reply with code 200
 * and data calls onSuccess with that data and the server message. Any other reply calls onFail
 * with the server message.
 */
package com.telvirio.init;

import android.app.Activity;

import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.listener.BKInf;
import com.telvirio.plugin.manager.HttpManager;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.InitBean;

/**
 * SDK initialisation request (SDK_INIT). The shared BaseParams carry the app id and device data,
 * so the body is empty.
 */
public class InitTask {

    private final Activity activity;
    private final BKInf<InitBean> listener;

    public InitTask(Activity activity, BKInf<InitBean> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void start() {
        HttpManager.getInstance().postByRsa(SDKType.SDK_INIT, activity, null, new NetworkCallback<BaseBean<InitBean>>() {
            @Override
            public void onFailure(Throwable e) {
                listener.onFail(e.getMessage());
            }

            @Override
            public void onResponse(BaseBean<InitBean> result, String rawData) {
                // A 200 reply with null data still counts as a failure, so onSuccess never
                // receives null.
                if (result.getCode() == 200 && result.getData() != null) {
                    listener.onSuccess(result.getData(), result.getMsg());
                } else {
                    listener.onFail(result.getMsg());
                }
            }
        });
    }
}
