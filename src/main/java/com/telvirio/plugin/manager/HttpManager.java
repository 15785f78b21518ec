/*
 * Sends SDK requests to the server through the shared NetworkClient. postByRsa picks a relative
 * API path for the given SDKType and passes it, with the body and callback, to
 * NetworkClient.requestByRsa. The response type T is fixed by the caller's NetworkCallback.
 * HttpManager keeps no state beyond its single lazily created instance.
 */
package com.telvirio.plugin.manager;

import android.app.Activity;

import com.telvirio.baselib.network.NetworkClient;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.plugin.manager.tool.SDKType;

public class HttpManager {

    /**
     * Holder class: INSTANCE is built on the first getInstance call.
     */
    private static class HttpManagerBuilder {
        public static final HttpManager INSTANCE = new HttpManager();
    }

    public static HttpManager getInstance() {
        return HttpManagerBuilder.INSTANCE;
    }

    private <T> void postReqest(Activity act, String url, Object body, NetworkCallback<T> responseCallback) {
        NetworkClient.getInstance().request(act, url, body, responseCallback);
    }

    /**
     * rsa加密访问
     */
    private <T> void postReqestByRsa(Activity act, String url, Object body, NetworkCallback<T> responseCallback) {
        // Passes all arguments through unchanged; the result arrives only through
        // responseCallback.
        NetworkClient.getInstance().requestByRsa(act, url, body, responseCallback);
    }


    /**
     * rsa加密访问
     */
    public <T> void postByRsa(SDKType type, Activity act, Object body, NetworkCallback<T> responseCallback) {
        // Stays empty for any SDKType without a case below, and the request is still sent with
        // that empty path.
        String url = "";
        // Each case maps one request type to its relative path; adding an SDKType needs a matching
        // case here for it to get a path.
        switch (type) {
            case SDK_CONFIG:
                url = "/api/Common/sdkConfig";
                break;
            case SDK_INIT:
                url = "/api/Common/SdkInit";
                break;
            case SDK_UPDATE:
                url = "/api/Common/SdkUpdate";
                break;
            case SDK_LOGIN:
                url = "/api/Accounts/Login";
                break;
            case SDK_REGISTER:
                url = "/api/Accounts/Register";
                break;
            case SDK_DEL_ACCOUNT:
                url = "/api/Common/unregisteredOut";
                break;
            case SDK_PAY_TYPE:
                url = "/api/order/GetPay";
                break;
            case SDK_PAY_GET:
                url = "/api/order/CenterToPay";
                break;
            case SDK_PAY_BACK:
                url = "/api/order/orderInform";
                break;
            case SDK_GET_CODE:
                url = "/api/common/requestCode";
                break;
            case SDK_RESET_PWD:
                url = "/api/common/ResetPwd";
                break;
            case SDK_UP_ROLE:
                url = "/api/Rolemember/Roleinfo";
                break;
            case SDK_LOGOUT:
                url = "/Api/Common/loginOut";
                break;
            case SDK_EXIT:
                url = "/api/Common/dropOut";
                break;
            case SDK_BIND_EMAIL:
                url = "/api/common/bindingEmail";
                break;
            case SDK_QUERY_ORDER:
                url = "/api/member/demandorder";
                break;
            case SDK_BIND_ACCOUNT:
                url = "/api/Member/bindingUserStatusNew";
                break;
            case SDK_ORDER_ERR:
                url = "/api/member/orderInformerror";
                break;
            case SDK_PAY_HISTORY_QUERY:
                url = "/api/order/ordersHistory";
                break;
            case SDK_PAY_REPORT_QUERY:
                url = "/api/order/payAdvertising";
                break;

            default:
                break;
        }
        // Every request made through this method uses the RSA variant; postReqest is not reached
        // from here.
        postReqestByRsa(act, url, body, responseCallback);
    }

}
