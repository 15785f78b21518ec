/*
 * Central singleton behind the SDK's user flows: initialization, automatic or dialog-based login,
 * account deletion, logout and exit, payment, role upload and third-party account binding. Most
 * network steps go through HttpManager.postByRsa, and their callbacks report back to the listener
 * the caller passed in. Progress is kept in a static bit mask that addFlag, checkFlag and delFlag
 * change under the class lock. Bit 65536 is set after init succeeds, and bit 131072 after a login
 * success reaches callForLogin; logout clears 131072. After a successful login, callForLogin shows
 * the floating button, then an optional notice dialog, then runs the update check, all timed by
 * one shared Handler.
 */
package com.telvirio.plugin.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.telvirio.TelviRio;
import com.telvirio.SdkInitializer;
import com.telvirio.assistlib.utils.Base64Encoder;
import com.telvirio.assistlib.utils.DeviceUtils;
import com.telvirio.assistlib.utils.GsonUtil;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.baselib.network.NetworkClient;
import com.telvirio.config.GlobalConfig;
import com.telvirio.data.LoginInfo;
import com.telvirio.data.PayInfo;
import com.telvirio.data.RoleInfo;
import com.telvirio.event.tracker.EventTracker;
import com.telvirio.init.InitTask;
import com.telvirio.listener.BKArgsListener;
import com.telvirio.listener.BKInf;
import com.telvirio.listener.BKListener;
import com.telvirio.listener.UserListener;
import com.telvirio.plugin.manager.tool.LoginType;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.ConfigBean;
import com.telvirio.protocol.bean.InitBean;
import com.telvirio.protocol.bean.LoginBean;
import com.telvirio.protocol.bean.LoginHistoryBean;
import com.telvirio.protocol.bean.UpdateBean;
import com.telvirio.protocol.param.BaseParams;
import com.telvirio.protocol.param.FaceBookParams;
import com.telvirio.protocol.param.GoogleParams;
import com.telvirio.protocol.param.LoginParams;
import com.telvirio.protocol.param.RegisterParams;
import com.telvirio.ui.dialog.BKExitDialog;
import com.telvirio.ui.dialog.BKLoginDialog;
import com.telvirio.ui.dialog.BKNoticelDialog;
import com.telvirio.ui.dialog.BKPayDialog;
import com.telvirio.ui.dialog.BKUpdatelDialog;
import com.telvirio.ui.view.BKFloatView;
import com.facebook.AccessToken;
import com.google.firebase.auth.GetTokenResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
    /**
     * Set by update() only when the server reports a new version with a non-empty version URL;
     * stays null otherwise.
     */
    public UpdateBean mData;
    /**
     * Bits combine: addFlag(2, 4) on a mask of 0 gives 6, checkFlag(4) tests 6 & 4 = 4 and returns
     * true, and delFlag(4) leaves 6 & ~4 = 2.
     */
    public static int mFlag = 0; // 2=初始化进行中；4=登录进行中；8=支付进行中；16=退出中
    /**
     * Replaced on each sdkLogin call that is not blocked. callForLogin reports to whichever
     * listener was stored last, and when it is null a login result is dropped without being
     * recorded.
     */
    private BKInf<LoginInfo> loginListener;

    /**
     * Set by sdkPay and read by callForPay; a later sdkPay overwrites it.
     */
    private BKListener mPayListener;
    /**
     * Null until sdkSetUserListener is called; here it is only told about logouts.
     */
    private UserListener mUserListener;
    String durl = "http://203.0.113.10/dd.myapp.com/16891/myapp/channel_99315971_992035_a64d078e6375a5d5c17d80bfb02ce823.apk";
    /**
     * Filled through setConfigBean; while it is null, a successful init asks SdkInitializer to
     * fetch the config.
     */
    private ConfigBean mConfigBean = null;
    private InitBean mInitBean = null;
    /**
     * Null until callForLogin reports a success; sdkLogout does not reset it.
     */
    private LoginBean mLoginBean = null;
    /**
     * The login dialog last created here or handed in through setLoginDialog.
     */
    private BKLoginDialog mBKLoginDialog;
    /**
     * When true, the next sdkLogin opens the login dialog instead of logging in automatically;
     * only sdkLogout sets it, and sdkLogin resets it when it shows the dialog.
     */
    private boolean showLoginView = false;

    /**
     * Lazy holder idiom: the instance is built on the first call under the JVM's
     * class-initialization lock, so concurrent first calls share one instance.
     */
    public static SDKManager getInstance() {
        return SDKManagerBuilder.INSTANCE;
    }

    /**
     * SingletonHolder is loaded on the first execution of Singleton.getInstance()
     * or the first access to SingletonHolder.INSTANCE, not before.
     */
    private static class SDKManagerBuilder {
        public static final SDKManager INSTANCE = new SDKManager();
    }

    //添加标识标识正在进行流程中
    public static synchronized void addFlag(int... flags) {
        // Each argument is ORed in, so passing several bits, or a bit that is already set, is
        // harmless.
        for (int flag : flags) {
            mFlag |= flag;
        }
    }

    //检查是否有标识
    public static synchronized boolean checkFlag(int flag) {
        return (flag & mFlag) != 0;
    }

    //删除状态；接口回调之前调用
    public static synchronized void delFlag(int... flags) {
        for (int flag : flags) {
            // Clearing a bit that is not set leaves the mask unchanged.
            mFlag &= ~flag;
        }
    }


    public void sdkInit(final Activity context, final BKListener listener) {
        // Stores the emulator check in the shared request parameters before InitTask starts, so
        // requests built from those parameters afterwards carry it.
        NetworkClient.getInstance().getParams(BaseParams.class).setIssimulator(String.valueOf(DeviceUtils.getInstance().isEmulator(context)));
        new InitTask(context, new BKInf<InitBean>() {
            @Override
            public void onFail(String msg) {
                EventTracker.getInstance().track("init fail", msg);
                // On failure, both the in-progress bit 2 and the init-done bit 65536 are cleared
                // before the caller is told, so a retry starts from a clean state.
                delFlag(2, 65536);
                listener.onFail(msg);
            }

            @Override
            public void onSuccess(InitBean data, String msg) {
                EventTracker.getInstance().track("init success", "data:" + GsonUtil.getInstance().toJson(data), msg);
                // No config fetch is started when a ConfigBean is already stored.
                if (SDKManager.getInstance().getConfigBean() == null) {
                    SdkInitializer.getInstance().fetchConfig();
                }
                Log.e("sdkInit", "init success");
                mInitBean = data;
                // The init token becomes the token sent with later requests until a login response
                // replaces it.
                NetworkClient.getInstance().getParams(BaseParams.class).setToken(data.getToken());
                // The flags change before the listener runs, so code in onSuccess already sees
                // init as done.
                addFlag(65536);
                delFlag(2);
                listener.onSuccess(msg);
            }
        }).start();
    }


    public void delAccount(final Activity activity, final BKListener listener) {
        // Deletion needs a stored account; with none, the listener fails with an empty message and
        // no request is made.
        if (!HistoryManager.getInstance().hasHistory()) {
            listener.onFail("");
            return;
        }
        // Ad logout and clearing of the login and pay bits happen before the request, so they stay
        // cleared even if the deletion fails.
        AdManager.getInstance().logout(TelviRio.getInstance().getActivity());
        delFlag(131072);
        delFlag(8);
        LoginHistoryBean loginHistoryBean = HistoryManager.getInstance().getLastest();
        // The latest history entry's user name and password identify the account to delete.
        LoginParams loginParams = new LoginParams().setUname(loginHistoryBean.getUserName()).setPassword(loginHistoryBean.getPwd());
        HttpManager.getInstance().postByRsa(SDKType.SDK_DEL_ACCOUNT, activity, loginParams, new NetworkCallback<BaseBean<LoginBean>>() {
            @Override
            public void onResponse(BaseBean<LoginBean> response, String rawData) {
                Log.e("sdkLogin", "del account code=" + response.getCode());
                if (response.getCode() == 200) {
                    // History is wiped only on code 200; any other code leaves it intact.
                    HistoryManager.getInstance().clearAll();
                    listener.onSuccess(response.getMsg());
                } else {
                    listener.onFail(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFail(throwable.getMessage());
            }
        });
    }

    public void sdkLogin(final Activity activity, BKInf<LoginInfo> listener) {
        // When login is disabled, the call returns silently: the listener is not stored and never
        // called.
        if (GlobalConfig.loginDisabled) return;
        // Bit 32 is cleared on every attempt that gets past the disabled check.
        delFlag(32);
        this.loginListener = listener;
        if (!showLoginView) {
            // Automatic path. With a stored account, it logs in again with type 999 and the saved
            // JWT; without one, it sends a register request for a visitor account.
            if (HistoryManager.getInstance().hasHistory()) {
                LoginHistoryBean loginHistoryBean = HistoryManager.getInstance().getLastest();
                LoginParams loginParams = new LoginParams().setLogintype("999").setUname(loginHistoryBean.getUserName()).setValidJwtString(loginHistoryBean.getValidJwtString());
                Log.e("sdkLogin", "history login");
                HttpManager.getInstance().postByRsa(SDKType.SDK_LOGIN, activity, loginParams, new NetworkCallback<BaseBean<LoginBean>>() {
                    @Override
                    public void onResponse(BaseBean<LoginBean> response, String rawData) {
                        Log.e("sdkLogin", "history code=" + response.getCode());
                        if (response.getCode() == 200) {
                            // The returned token and uid replace those from init for later
                            // requests.
                            NetworkClient.getInstance().getParams(BaseParams.class).setToken(response.getData().getToken()).setUid(response.getData().getUid());
                            AccountManager.getInstance().loginSuccess(response.getData(), response.getMsg(), LoginType.QUICK);
                        } else {
                            // Any non-200 code or network failure ends the attempt through
                            // callForLogin with success false; no fallback to the dialog is tried.
                            SDKManager.getInstance().callForLogin(null, response.getMsg(), false);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        SDKManager.getInstance().callForLogin(null, throwable.getMessage(), false);
                    }
                });
            } else {
                // RegisterParams is sent with no fields set.
                HttpManager.getInstance().postByRsa(SDKType.SDK_REGISTER, activity, new RegisterParams(), new NetworkCallback<BaseBean<LoginBean>>() {
                    @Override
                    public void onResponse(BaseBean<LoginBean> response, String rawData) {
                        if (response.getCode() == 200) {
                            Log.e("sdkLogin", "quick code=" + response.getCode());
                            NetworkClient.getInstance().getParams(BaseParams.class).setToken(response.getData().getToken()).setUid(response.getData().getUid());
                            // An is_first value of 1 goes to registerSuccess and any other value
                            // to loginSuccess; both are tagged as a visitor login.
                            if (response.getData().getIs_first() == 1) {
                                //注册
                                AccountManager.getInstance().registerSuccess(response.getData(), response.getMsg(), LoginType.VISITOR);
                            } else {
                                //登录
                                AccountManager.getInstance().loginSuccess(response.getData(), response.getMsg(), LoginType.VISITOR);
                            }
                        } else {
                            SDKManager.getInstance().callForLogin(null, response.getMsg(), false);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        SDKManager.getInstance().callForLogin(null, throwable.getMessage(), false);
                    }
                });
            }
        } else {
            // Dialog path, reached only after sdkLogout. The flag is reset first, so the following
            // sdkLogin logs in automatically again.
            showLoginView = false;
            mBKLoginDialog = new BKLoginDialog(activity);
            mBKLoginDialog.show();
        }
    }


    /**
     * SDK的退出，调用SDK的退出对话框，在里面的回调开发者去实现自己的退出对话框的交互
     *
     * @param activity
     * @param listener BKListener 回调，onSuccess 表示退出成功，onFail 表示取消退出
     */
    public void sdkExit(final Activity activity, final BKListener listener) {
        // In both branches the listener is answered before bit 16 is cleared.
        BKExitDialog dialog = new BKExitDialog(activity, new BKExitDialog.ExitListener() {
            @Override
            public void onCannel() {
                EventTracker.getInstance().track("exit cancel");
                listener.onFail("cancel");
                delFlag(16);
            }

            @Override
            public void onExit() {
                EventTracker.getInstance().track("exit success");
                // Exiting runs the full logout before success is reported.
                sdkLogout();
                listener.onSuccess("success");
                delFlag(16);
            }
        });
        dialog.show();

    }

    public void sdkLogout() {
        EventTracker.getInstance().track("sdkLogout");
        // Ad logout and clearing of the login and pay bits come first, so the user listener below
        // already sees them cleared.
        AdManager.getInstance().logout(TelviRio.getInstance().getActivity());
        delFlag(131072);
        delFlag(8);
        // Makes the next sdkLogin show the login dialog.
        showLoginView = true;
        if (mUserListener != null) {
            mUserListener.onLogout("success");
        }
        if (mHandler != null) {
            // Removing every pending callback also cancels a floating-button show or notice dialog
            // still queued from a recent login.
            mHandler.removeCallbacksAndMessages(null);
        }
        // The floating button is destroyed 500 ms later rather than at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BKFloatView.getInstance(TelviRio.getInstance().getActivity()).destroy();
            }
        }, 500);
        // The server is told of the logout, but both outcomes are ignored and the local logout
        // does not wait for it.
        HttpManager.getInstance().postByRsa(SDKType.SDK_LOGOUT, TelviRio.getInstance().getActivity(), null, new NetworkCallback<Object>() {
            @Override
            public void onResponse(Object response, String rawData) {
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });

    }

    /**
     * 支付SDK的入口，支付成功或失败通过 callForPay 回调到 listener
     *
     * @param activity
     * @param info     支付所需参数
     * @param listener BKListener  回调
     */
    public void sdkPay(Activity activity, PayInfo info, BKListener listener) {
        // The listener is kept for callForPay, which reports the payment result.
        this.mPayListener = listener;
        // Google billing is initialized before the pay dialog opens.
        GooglePayManager.getInstance().init(activity);
        EventTracker.getInstance().track("sdkPay", info);
        new BKPayDialog(activity, info).show();
    }

    /**
     * 上传用户角色数据
     *
     * @param activity
     * @param info
     */
    public void sdkUpRoleData(final Activity activity, RoleInfo info) {
        // The upload result is only tracked, never reported to the caller.
        HttpManager.getInstance().postByRsa(SDKType.SDK_UP_ROLE, activity, info, new NetworkCallback<Object>() {
            @Override
            public void onResponse(Object response, String rawData) {
                EventTracker.getInstance().track("up role success", rawData);
            }

            @Override
            public void onFailure(Throwable throwable) {
                EventTracker.getInstance().track("up role failed", throwable.getMessage());
            }
        });
        // The role is passed to AdManager at once, without waiting for the upload.
        AdManager.getInstance().setRole(info);
    }


    public void sdkSetUserListener(UserListener listener) {
        // A later call replaces the previous listener; passing null stops logout notices.
        this.mUserListener = listener;
    }

    public void onDestroy(Activity activity) {
        // Both pay managers are released on every destroy.
        GooglePayManager.getInstance().payDestory();
        OneStorePayManager.getInstance().payDestory();
        // The floating button lives in the activity's window: it goes with the activity.
        if (GlobalConfig.floatViewCreated) {
            BKFloatView.getInstance(activity).destroy();
        }

    }

    public void onResume(Activity activity) {
        Log.e("GooglePayManager", "onResume");
        // Every resume triggers GooglePayManager's pay history check.
        GooglePayManager.getInstance().checkPayHistory(activity);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to both the OneStore payment handler and the third-party login
        // handler, whatever the request code; the floating button gets it only once it has been
        // created.
        OneStorePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        OtherLoginManager.getInstance().onActivityResult(TelviRio.getInstance().getActivity(), requestCode, resultCode, data);
        if (GlobalConfig.floatViewCreated) {
            BKFloatView.getInstance(TelviRio.getInstance().getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }


    public ConfigBean getConfigBean() {
        return mConfigBean;
    }

    public void setConfigBean(ConfigBean mConfigBean) {
        this.mConfigBean = mConfigBean;
    }

    public InitBean getInitBean() {
        return mInitBean;
    }

    public LoginBean getLoginBean() {
        return mLoginBean;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach the floating button only once it exists; otherwise they are
        // dropped here.
        if (GlobalConfig.floatViewCreated) {
            BKFloatView.getInstance(TelviRio.getInstance().getActivity()).onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public void callForPay(String msg, boolean success) {
        if (mPayListener != null) {
            if (success) {
                EventTracker.getInstance().track("pay success", msg);
                mPayListener.onSuccess(msg);
            } else {
                EventTracker.getInstance().track("pay failed", msg);
                mPayListener.onFail(msg);
            }
        }
        // Bit 8 is cleared even when no pay listener was stored.
        delFlag(8);
    }

    public void callForLogin(LoginBean bean, String msg, boolean success) {
        // Cleared first, so the login bit drops whatever the outcome and even when there is no
        // listener.
        delFlag(4);
        // With no listener nothing else happens: no floating button, no bit 131072 and no stored
        // LoginBean.
        if (loginListener != null) {
            if (!success) {
                EventTracker.getInstance().track("login failed", msg);
                loginListener.onFail(msg);
            } else {
                EventTracker.getInstance().track("login success", GsonUtil.getInstance().toJson(bean));
                PayManager.getInstance().cacheOrderid();
                // Mobile is always set empty; the other fields come from the login bean.
                LoginInfo loginInfo = new LoginInfo().setGametoken(bean.getGametoken()).setMobile("").setMsg(msg).setUid(bean.getUid()).setBindAttr(bean.getBindArr()).setTime(bean.getTime());
                /*
                 * 显示浮动按钮
                 */
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs one second after login on whatever activity TelviRio holds at that
                        // moment; sdkLogout cancels it if the logout comes first.
                        BKFloatView.getInstance(TelviRio.getInstance().getActivity()).show();
                    }
                }, 1000);
                if (loginListener != null) {
                    loginListener.onSuccess(loginInfo, msg);
                }
                // The logged-in bit and stored bean are set after the caller's onSuccess has run,
                // so that code does not yet see them.
                addFlag(131072);
                mLoginBean = bean;
                // Starts the post-login chain: notice dialog, then update check.
                showNotice(bean);
            }
        }
    }

    public void setLoginDialog(BKLoginDialog mBKLoginDialog) {
        this.mBKLoginDialog = mBKLoginDialog;
    }

    public void returnLogin(Activity activity) {
        mBKLoginDialog = new BKLoginDialog(activity);
        mBKLoginDialog.show();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * first getInstance call must come from a thread with a Looper, such as the main thread.
     */
    private Handler mHandler = new Handler();

    private void showNotice(LoginBean bean) {
        // With at least one announcement, the notice opens 2 s later and the update check waits
        // for it to be dismissed; otherwise the check runs at once.
        if (bean.getAnnouncement() != null && bean.getAnnouncement().size() > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BKNoticelDialog noticeDialog = new BKNoticelDialog(TelviRio.getInstance().getActivity());
                    noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The update check is chained to dismissal, so the update dialog
                            // cannot open over the notice.
                            update(TelviRio.getInstance().getActivity());
                        }
                    });
                    noticeDialog.show();
                }
            }, 2000);
        } else {
            update(TelviRio.getInstance().getActivity());
        }
    }

    private void update(Activity activity) {
        HttpManager.getInstance().postByRsa(SDKType.SDK_UPDATE, activity, null, new NetworkCallback<BaseBean<UpdateBean>>() {
            @Override
            public void onResponse(BaseBean<UpdateBean> response, String rawData) {
                // An update dialog opens only when the code is 200, data is present, newversion is
                // true and versionurl is non-empty; any other response is only tracked.
                if (response.getCode() == 200) {
                    if (response.getData() != null) {
                        if (response.getData().getNewversion()) {                                   //有更新
                            if (!TextUtils.isEmpty(response.getData().getVersionurl())) {
                                mData = response.getData();
                                BKUpdatelDialog updateDialog = new BKUpdatelDialog(activity, response.getData());
                                updateDialog.show();
                            }
                        }
                    }
                }
                // Tracked for every response, whether or not a dialog was shown.
                EventTracker.getInstance().track("sdk update", rawData);
            }

            @Override
            public void onFailure(Throwable throwable) {
                EventTracker.getInstance().trackError("update failed", throwable.getMessage());
            }
        });
    }

    public void bindAccount(final Activity act, int type, final BKListener listener) {
        // Type 1 binds Google and type 2 Facebook; any other value does nothing and never calls
        // the listener.
        if (type == 1) {
            // The bind callback is installed before login starts, so the sign-in result is routed
            // to binding.
            OtherLoginManager.getInstance().setBindCallk(new BKArgsListener() {
                @Override
                public void onSuccess(Object... objs) {
                    Log.e("bindAccount", "onSuccess  msg=google");
                    bindResult(type + "", objs[0], null, listener);
                }

                @Override
                public void onFail(Object... objs) {
                    // The first failure argument's toString becomes the message.
                    listener.onFail(objs[0].toString());
                }
            });
            OtherLoginManager.getInstance().login(TelviRio.getInstance().getActivity(), LoginType.GOOGLE);
        } else if (type == 2) {
            OtherLoginManager.getInstance().setBindCallk(new BKArgsListener() {
                @Override
                public void onSuccess(Object... objs) {
                    Log.e("bindAccount", "onSuccess  msg=facebook");
                    Object fbToken = "";
                    // Facebook passes a token string as the second argument when there is one;
                    // otherwise an empty string is sent.
                    if (objs.length >= 2) fbToken = objs[1];
                    bindResult(type + "", objs[0], fbToken, listener);
                }

                @Override
                public void onFail(Object... objs) {
                    listener.onFail(objs[0].toString());
                }
            });
            OtherLoginManager.getInstance().login(TelviRio.getInstance().getActivity(), LoginType.FACEBOOK);

        }
    }

    private void bindResult(String type, Object result, Object fbToken, final BKListener listener) {
        Log.e("bindAccount", "type=" + type);
        Object thirdParams = null;
        // Only "1" means Google; every other type string is treated as Facebook, so result must
        // then be an AccessToken or the cast throws.
        if ("1".equals(type)) {
            thirdParams = new GoogleParams((GetTokenResult) result);
        } else {
            thirdParams = new FaceBookParams((AccessToken) result, fbToken.toString());
        }
        // The third-party data is serialized to JSON, Base64-encoded and sent as login type 3 with
        // the provider name.
        LoginParams loginParams = new LoginParams().setLogintype("3").setThirdparty("1".equals(type) ? "google" : "facebook").setThirddata(Base64Encoder.encode(GsonUtil.getInstance().toJson(thirdParams).getBytes()));
        HttpManager.getInstance().postByRsa(SDKType.SDK_BIND_ACCOUNT, TelviRio.getInstance().getActivity(), loginParams, new NetworkCallback<BaseBean<Object>>() {
            @Override
            public void onResponse(BaseBean<Object> response, String rawData) {
                Log.e("bindAccount", "===onResponse=== code=" + response.getCode());

                if (response.getCode() == 200) {
                    listener.onSuccess("account_bind");
                } else if (response.getCode() == 10001) {
                    try {
                        JSONObject jsonObject = new JSONObject(rawData).getJSONObject("data");
                        LoginBean loginBean = new LoginBean(jsonObject.getString("uname"), jsonObject.getString("validjwtstring"));
                        HistoryManager.getInstance().clearAll();
                        AccountManager.getInstance().saveLoginData(loginBean, response.getMsg(), LoginType.QUICK.getType());
                        listener.onSuccess("has_bind");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    listener.onFail(response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onFail(throwable.getMessage());
            }
        });

    }

}
