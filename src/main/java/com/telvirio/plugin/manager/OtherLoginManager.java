/*
 * Links its steps through state on a shared singleton. setBindCallk leaves a listener that login
 * moves into pendingBind and clears, so that listener covers exactly one sign-in; login also
 * records the activity used later for the server login. Every provider answer goes through
 * signedIn or signInFailed, which take pendingBind and null it before acting, so a second answer
 * takes the login path. init must run before a Facebook login, because it creates the
 * CallbackManager that onActivityResult feeds and registers the Facebook result callback.
 */
package com.telvirio.plugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.navercorp.nid.NaverIdLoginSDK;
import com.telvirio.account.presenter.LoginPresenter;
import com.telvirio.TelviRio;
import com.telvirio.assistlib.utils.Base64Encoder;
import com.telvirio.assistlib.utils.GsonUtil;
import com.telvirio.data.LoginInfo;
import com.telvirio.listener.BKArgsListener;
import com.telvirio.listener.BKLoginInf;
import com.telvirio.plugin.manager.tool.LoginType;
import com.telvirio.protocol.param.FaceBookParams;
import com.telvirio.protocol.param.GoogleParams;

import java.util.Arrays;

/**
 * Third-party sign-in (Google through Firebase auth, Facebook, Naver). A sign-in started right
 * after setBindCallk hands the provider's result to that bind listener (objs contract of
 * BKArgsListener); otherwise it logs in to the SDK server (SDK_LOGIN, logintype "3") through the
 * login dialog's LoginPresenter and reports failures to the BKLoginInf of setCallBack.
 */
public class OtherLoginManager {
    private static final String TAG = "OtherLoginManager";

    /**
     * Optional; when it is unset, signedIn makes a fresh LoginPresenter for each server login.
     */
    private LoginPresenter loginPresenter;
    /**
     * Receives server login results and non-bind sign-in failures; while it is null, those results
     * are dropped.
     */
    private BKLoginInf callBack;
    private BKArgsListener bindCallk;
    /**
     * Null until init, and onActivityResult skips forwarding while it is null.
     */
    private CallbackManager fbCallbackManager;
    // bind listener of the sign-in in progress (null: a login)
    private BKArgsListener pendingBind;
    /**
     * Activity of the latest login call, used for the server login once the provider answers.
     */
    private Activity pendingActivity;

    private static class OtherLoginBuilder {
        public static final OtherLoginManager INSTANCE = new OtherLoginManager();
    }

    public static OtherLoginManager getInstance() {
        return OtherLoginBuilder.INSTANCE;
    }

    public void init(Context context) {
        // A second init replaces this manager, and onActivityResult then feeds only the new one.
        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                // A bind gets the AccessToken and its token string as objs[0] and objs[1]; a login
                // sends FaceBookParams with the Facebook user id as openId.
                signedIn(LoginType.FACEBOOK, "facebook", new FaceBookParams(token, token.getToken()), token.getUserId(),
                        token, token.getToken());
            }

            @Override
            public void onCancel() {
                signInFailed(LoginType.FACEBOOK, "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                signInFailed(LoginType.FACEBOOK, error.getMessage());
            }
        });
    }

    public void setBindCallk(BKArgsListener listener) {
        this.bindCallk = listener;
    }

    public void setLoginPresenter(LoginPresenter presenter) {
        this.loginPresenter = presenter;
    }

    public void setCallBack(BKLoginInf callBack) {
        this.callBack = callBack;
    }

    public void login(Activity activity, final LoginType type) {
        // The bind listener applies to this one sign-in only.
        pendingBind = bindCallk;
        bindCallk = null;
        // Stored now because the provider answers later, through callbacks that carry no activity.
        pendingActivity = activity;
        Log.e(TAG, "login type=" + type + " bind=" + (pendingBind != null));
        // A type outside these three cases fails at once, before login returns.
        switch (type) {
            case GOOGLE:
                FirebaseAuth.getInstance().signInWithGoogle(activity, new FirebaseAuth.SignInCallback() {
                    @Override
                    public void onSuccess(FirebaseUser user) {
                        GetTokenResult tokenResult = user.getIdToken();
                        // A bind gets the GetTokenResult as objs[0]; a login sends GoogleParams
                        // with the Firebase uid as openId.
                        signedIn(LoginType.GOOGLE, "google", new GoogleParams(tokenResult), user.getUid(), tokenResult);
                    }

                    @Override
                    public void onFailure(String message) {
                        signInFailed(LoginType.GOOGLE, message);
                    }
                });
                break;
            case FACEBOOK:
                // This only opens the Facebook screen; its result reaches the callback registered
                // in init once onActivityResult feeds the CallbackManager.
                LoginManager.getInstance().logIn(activity, Arrays.asList("public_profile", "email"));
                break;
            case NAVER:
                final NaverIdLoginSDK naver = NaverIdLoginSDK.getInstance();
                // If Naver is not yet initialised, openGame is called first, and authenticate
                // follows on the same thread.
                if (!naver.isInitialized()) {
                    TelviRio.getInstance().openGame(activity);
                }
                naver.authenticate(activity, new NaverIdLoginSDK.OAuthLoginCallback() {
                    @Override
                    public void onSuccess() {
                        // Token and user id are read from the SDK singleton after authentication;
                        // a bind gets them as objs[0] and objs[1].
                        signedIn(LoginType.NAVER, "naver", new NaverParams(naver.getAccessToken(), naver.getUserId()), naver.getUserId(),
                                naver.getAccessToken(), naver.getUserId());
                    }

                    @Override
                    public void onFailure(int httpStatus, String message) {
                        signInFailed(LoginType.NAVER, message);
                    }
                });
                break;
            default:
                // No sign-in provider behind this type.
                signInFailed(type, "unsupported login type: " + type);
                break;
        }
    }

    // Provider sign-in done: hand it to the bind listener, or log in to the SDK server with it.
    private void signedIn(LoginType type, String thirdparty, Object thirdParams, String openId, Object... bindObjs) {
        // Taken and cleared before use, so a repeated provider callback cannot reach the bind
        // listener twice.
        BKArgsListener bind = pendingBind;
        pendingBind = null;
        if (bind != null) {
            bind.onSuccess(bindObjs);
            return;
        }
        // For example, NaverParams becomes JSON with token and userId keys, which is then
        // Base64-encoded.
        String thirddata = Base64Encoder.encode(GsonUtil.getInstance().toJson(thirdParams).getBytes());
        LoginPresenter presenter = loginPresenter != null ? loginPresenter : new LoginPresenter();
        // callBack is read when the server answers, not when the sign-in started, so a later
        // setCallBack receives the result.
        presenter.thirdLogin(pendingActivity, thirdparty, thirddata, type, openId, new BKLoginInf() {
            @Override
            public void onSuccess(LoginInfo info, String openId, LoginType loginType) {
                if (callBack != null) {
                    callBack.onSuccess(info, openId, loginType);
                }
            }

            @Override
            public void onFail(String msg, LoginType loginType) {
                if (callBack != null) {
                    callBack.onFail(msg, loginType);
                }
            }
        });
    }

    private void signInFailed(LoginType type, String msg) {
        Log.e(TAG, "sign-in failed type=" + type + " msg=" + msg);
        // Uses the same take-and-clear step as signedIn; a bind failure goes only to the bind
        // listener, with the message as objs[0].
        BKArgsListener bind = pendingBind;
        pendingBind = null;
        if (bind != null) {
            bind.onFail(msg);
        } else if (callBack != null) {
            callBack.onFail(msg, type);
        }
    }

    // Facebook sign-in finishes through its CallbackManager; the Google and Naver sign-ins answer
    // through their callbacks.
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Naver sign-in data sent Base64-encoded as thirddata.
    private static class NaverParams {
        /**
         * Gson takes the JSON keys from these field names, so renaming them changes the thirddata
         * the server receives.
         */
        private final String token;
        private final String userId;

        NaverParams(String token, String userId) {
            this.token = token;
            this.userId = userId;
        }
    }
}
