/*
 * Exposes methods to JavaScript in a WebView page so the page can bind a Google or Facebook
 * account, open links, switch accounts or close its host dialog. A bind request is posted to the
 * handler thread, starts a third-party login through OtherLoginManager, and the login result is
 * encoded and posted to the server. On a 200 response the page is told to reload its info. The
 * dialog and WebView passed in are shared by all methods: the dialog is dismissed on close or
 * account switch, and the WebView is used to run script and to get a context for starting
 * activities.
 */
package com.telvirio.listener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.telvirio.TelviRio;
import com.telvirio.assistlib.utils.Base64Encoder;
import com.telvirio.assistlib.utils.GsonUtil;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.plugin.manager.HttpManager;
import com.telvirio.plugin.manager.OtherLoginManager;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.plugin.manager.tool.LoginType;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.param.FaceBookParams;
import com.telvirio.protocol.param.GoogleParams;
import com.telvirio.protocol.param.LoginParams;
import com.telvirio.ui.dialog.WebDialog;
import com.facebook.AccessToken;
import com.google.firebase.auth.GetTokenResult;

public class PlatformJsInterface {
    private final String TAG = "PlatformJsInterface";
    private Dialog mDialog;
    private WebView mWebView;
    /**
     * Built with no looper argument, so it binds to the looper of the thread that constructs this
     * object; posted work runs there rather than on the thread that called from JavaScript.
     */
    private Handler mHandler = new Handler();

    public PlatformJsInterface(Dialog dialog, WebView webView) {
        this.mDialog = dialog;
        this.mWebView = webView;
    }

    /**
     * Google results come as a GetTokenResult with token unused; any other type is treated as
     * Facebook and needs a non-null token, since its toString value is passed on.
     */
    private void bindResultSendToH5(String type, final Object userInfo, Object token) {
        Log.e(TAG, "type=" + type + "   ,bindResultSendToH5===" + userInfo);
        Object thirdData = null;
        if ("1".equals(type)) {
            thirdData = new GoogleParams((GetTokenResult) userInfo);
        } else {
            thirdData = new FaceBookParams((AccessToken) userInfo, token.toString());
        }
        // The third-party data is turned into JSON, then bytes, then Base64, and sent with login
        // type "3" and the platform name picked from the same type check.
        final LoginParams loginParams = new LoginParams()
                .setLogintype("3")
                .setThirdparty("1".equals(type) ? "google" : "facebook")
                .setThirddata(Base64Encoder.encode(GsonUtil.getInstance().toJson(thirdData).getBytes()));
        HttpManager.getInstance().postByRsa(SDKType.SDK_BIND_ACCOUNT, TelviRio.getInstance().getActivity(), loginParams
                , new NetworkCallback<BaseBean<Object>>() {
                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "===onFailure===" + throwable);
                    }

                    @Override
                    public void onResponse(BaseBean<Object> data, String rawData) {
                        Log.e(TAG, "===onResponse===" + rawData);
                        // Only code 200 makes the page reload; the server message is toasted for
                        // every response, success or not, while a network failure is only logged.
                        if (data.getCode() == 200) {
                            mWebView.evaluateJavascript("window.clientToH5.reloadInfo()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                        Toast.makeText(TelviRio.getInstance().getActivity(), data.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Only "1" (Google) and "2" (Facebook) start a login, matching the GOOGLE and FACEBOOK codes
     * in BKListener; any other value does nothing. The callback must be registered before login
     * starts so the result reaches it, and failures are ignored.
     */
    public void bindAccount(final String type) {
        Log.e(TAG, "bindAccount  type=" + type);
        if ("1".equals(type)) {
            Log.e(TAG, "bindAccount  type=google");
            OtherLoginManager.getInstance().setBindCallk(new BKArgsListener() {
                @Override
                public void onSuccess(Object... objs) {
                    Log.e(TAG, "onSuccess  msg=google");
                    bindResultSendToH5(type, objs[0], null);
                }

                @Override
                public void onFail(Object... objs) {
                }
            });
            OtherLoginManager.getInstance().login(TelviRio.getInstance().getActivity(), LoginType.GOOGLE);
        } else if ("2".equals(type)) {
            Log.e(TAG, "bindAccount  type=facebook");
            OtherLoginManager.getInstance().setBindCallk(new BKArgsListener() {
                @Override
                public void onSuccess(Object... objs) {
                    Log.e(TAG, "onSuccess  msg=facebook");
                    // The Facebook result may carry a token as its second value; when it is
                    // missing, an empty string is used so bindResultSendToH5 still gets a non-null
                    // token.
                    bindResultSendToH5(type, objs[0], objs.length < 2 ? "" : objs[1]);
                }

                @Override
                public void onFail(Object... objs) {
                }
            });
            OtherLoginManager.getInstance().login(TelviRio.getInstance().getActivity(), LoginType.FACEBOOK);
        }
    }

    /**
     * Called from JavaScript; the bind work is posted to the handler thread instead of running on
     * the calling thread.
     */
    @JavascriptInterface
    public void toBindAccount(final String type) {
        Log.e(TAG, "toBindAccount  type=" + type);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                bindAccount(type);
            }
        });
    }

    @JavascriptInterface
    public void toBrowser(final String url, String type) {
        Log.e(TAG, "toBrowser  type=" + type + "   ,url=" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Type "1" opens the URL in an external app through an ACTION_VIEW intent; any other type
        // shows it in an in-app WebDialog. An empty or null URL does nothing.
        if ("1".equals(type)) {
            Context context = mWebView.getContext();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new WebDialog(TelviRio.getInstance().getActivity(), url).show();
                }
            });
        }
    }

    /**
     * Behaves the same as toBrowser for every input.
     */
    @JavascriptInterface
    public void goBrowser(final String url, String type) {
        Log.e(TAG, "toBrowser  type=" + type + "   ,url=" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if ("1".equals(type)) {
            Context context = mWebView.getContext();
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new WebDialog(TelviRio.getInstance().getActivity(), url).show();
                }
            });
        }
    }

    @JavascriptInterface
    public void toSwitchCount() {
        Log.e(TAG, "toSwitchCount  type=");
        // The dialog is dismissed before logout is called, both on the handler thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                SDKManager.getInstance().sdkLogout();
            }
        });
    }

    @JavascriptInterface
    public void closePopup() {
        // The dialog is dismissed on the calling thread, not posted to the handler.
        Log.e(TAG, "closePopup  关闭=");
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
