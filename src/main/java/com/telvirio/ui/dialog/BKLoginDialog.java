/*
 * A login dialog offering account and password login, registration, password reset, visitor login
 * and third-party logins. initView looks up the widgets by name and binds listeners. initData
 * shows the logo, reveals the third-party entries listed in the SDK init config, and registers the
 * presenter and a callback with OtherLoginManager. While a child dialog or a third-party login
 * runs, rootLayout is hidden. Callbacks either restore rootLayout or dismiss this dialog, and
 * login errors restore it. The back key is consumed, so only success paths close the dialog.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.TelviRio;
import com.telvirio.account.presenter.LoginPresenter;
import com.telvirio.account.view.LoginView;
import com.telvirio.baseui.ui.base.BaseDialog2;
import com.telvirio.baseui.ui.base.DialogStyleBuilder;
import com.telvirio.data.LoginInfo;
import com.telvirio.event.tracker.EventTracker;
import com.telvirio.common.utils.ImageLoader;
import com.telvirio.listener.BKLoginInf;
import com.telvirio.plugin.manager.OtherLoginManager;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.plugin.manager.tool.LoginType;
import com.telvirio.protocol.bean.LoginHistoryBean;
import com.telvirio.ui.view.AccountPopWindow;

public class BKLoginDialog extends BaseDialog2<LoginView, LoginPresenter> implements LoginView, View.OnClickListener {

    LinearLayout rootLayout;
    LinearLayout typeLayout;
    View vTagView;
    LinearLayout tagLayout;
    ImageView logoView;
    EditText emailInput;
    EditText pwdInput;
    CheckBox moreAccountCheck;
    CheckBox eyeCheck;
    Button loginButton;
    TextView registerView;
    TextView forgetPwdView;
    TextView visitorView;
    TextView googleView;
    TextView facebookView;
    TextView otherView;

    TextView naverView;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, and
     * showRootLayout posts to it from other threads.
     */
    private Handler handler = new Handler();

    private Activity activity;

    public BKLoginDialog(@NonNull Activity context) {
        super(context, new DialogStyleBuilder(context).getStyleId(context, "BK_Transparent"));
        this.activity = context;
    }

    /**
     * Thread ids are compared so that a call on the main thread changes visibility at once, while
     * calls from other threads go through the handler.
     */
    private void showRootLayout() {
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    private void bindListeners() {
        // Checking the box opens a fresh account popup under emailInput, 20 px down and 60 px
        // wider than the field. Picking an entry fills both fields and closes the popup. Closing
        // it unchecks the box, which re-enters this listener with false and does nothing, so the
        // next check opens a new popup.
        moreAccountCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AccountPopWindow window = new AccountPopWindow(getContext(), emailInput.getWidth() + 60, 0);
                    window.showAsDropDown(emailInput, 0, 20);
                    window.setListener(new AccountPopWindow.AccountSelectListener() {
                        @Override
                        public void onAccountSelected(AccountPopWindow pw, int pos, LoginHistoryBean bean) {
                            emailInput.setText(bean.getUserName());
                            pwdInput.setText(bean.getPwd());
                            pw.dismiss();

                        }
                    });
                    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            moreAccountCheck.setChecked(false);
                        }
                    });
                }
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // An Enter key event is consumed and does nothing further; other editor actions return
        // false and keep their default behaviour.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    return  true;
                }
                return false ;
            }
        });

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eyeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pwdInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        visitorView.setOnClickListener(this);
        googleView.setOnClickListener(this);
        facebookView.setOnClickListener(this);
        otherView.setOnClickListener(this);
        naverView.setOnClickListener(this);
    }

    /**
     * The login button is enabled only when both the email and the password are non-empty.
     */
    private void refreshLoginButton() {
        if (TextUtils.isEmpty(emailInput.getText().toString()) || TextUtils.isEmpty(pwdInput.getText().toString())) {
            loginButton.setEnabled(false);
        } else if (TextUtils.isEmpty(emailInput.getText().toString()) || TextUtils.isEmpty(pwdInput.getText().toString())) {

        } else {
            loginButton.setEnabled(true);
        }
    }


    /**
     * The form is hidden while the third-party flow runs; the onFail callback or showLoginError
     * brings it back.
     */
    public void startOtherLogin(LoginType type) {
        rootLayout.setVisibility(View.GONE);
        OtherLoginManager.getInstance().login(TelviRio.getInstance().getActivity(), type);
    }

    @Override
    public void showLoading() {
        showLoading("");
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }


    @Override
    public void showLoginError(int code, String msg) {
        // This only makes the form visible again after a login attempt that hid it.
        showRootLayout();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getViewId("act_login_login")) {
            EventTracker.getInstance().trackEvent("account login");
            // The raw field text goes to the presenter; the only gate here is the button's enabled
            // state.
            presenter.login(activity, emailInput.getText().toString(), pwdInput.getText().toString());
        } else if (v.getId() == getViewId("act_login_register")) {
            EventTracker.getInstance().trackEvent("account register");
            // The form is hidden while registration shows. Successful registration closes this
            // dialog too, and going back shows the form again.
            rootLayout.setVisibility(View.GONE);
            new BKRegisterDialog(activity, new BKRegisterDialog.RegisterCallback() {
                @Override
                public void onSuccess() {
                    BKLoginDialog.this.dismiss();
                }

                @Override
                public void onBack() {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            }).show();
        } else if (v.getId() == getViewId("act_login_forget_pwd")) {
            EventTracker.getInstance().trackEvent("forget pwd");
            // Both callbacks restore the form, so after a password reset the user comes back here
            // to log in with the new password.
            new BKForgetPwdDialog(activity, new BKForgetPwdDialog.ForgetPwdListener() {
                @Override
                public void onPasswordUpdated() {
                    rootLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBack() {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            }).show();
            rootLayout.setVisibility(View.GONE);
        } else if (v.getId() == getViewId("act_login_visitor")) {
            EventTracker.getInstance().trackEvent("visitor login");
            // A cancelled visitor login restores the form, and a successful one closes this
            // dialog.
            new BKVisitorLoginDialog(activity, new BKVisitorLoginDialog.LoginCallback() {
                @Override
                public void onCancel() {
                    rootLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    BKLoginDialog.this.dismiss();
                }
            }).show();
            rootLayout.setVisibility(View.GONE);
        } else if (v.getId() == getViewId("act_login_google")) {
            EventTracker.getInstance().trackEvent("google login");
            startOtherLogin(LoginType.GOOGLE);
        } else if (v.getId() == getViewId("act_login_facebook")) {
            EventTracker.getInstance().trackEvent("facebook login");
            startOtherLogin(LoginType.FACEBOOK);
        } else if (v.getId() == getViewId("act_login_naver")) {
            EventTracker.getInstance().trackEvent("naver login");
            startOtherLogin(LoginType.NAVER);
        } else if (v.getId() == getViewId("act_login_other")) {
            EventTracker.getInstance().trackEvent("other login");
            startOtherLogin(LoginType.OTHER);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the login dialog cannot be closed with it
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Successful login closes the dialog.
     */
    @Override
    public <T> void onSuccess(T data) {
        this.dismiss();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The logo is loaded only when the init config gives a non-empty URL.
        if (SDKManager.getInstance().getInitBean() != null && !TextUtils.isEmpty(SDKManager.getInstance().getInitBean().getLogo_imgurl())) {
            ImageLoader.loadUrl(logoView, SDKManager.getInstance().getInitBean().getLogo_imgurl());
        }
        // Each recognised entry makes its view visible, and unknown strings are skipped. For
        // example, ["google", "naver"] reveals only googleView and naverView. otherView is never
        // toggled here. An exception ends the loop, and later entries stay as the layout set them.
        // With no list at all, both third-party areas are hidden and vTagView is shown.
        if (SDKManager.getInstance().getInitBean() != null && SDKManager.getInstance().getInitBean().getThird_party() != null && SDKManager.getInstance().getInitBean().getThird_party().size() > 0) {
            try {
                for (String type : SDKManager.getInstance().getInitBean().getThird_party()) {
                    TextView targetView = null;
                    switch (type) {
                        case "visitor":
                            targetView = visitorView;
                            break;
                        case "google":
                            targetView = googleView;
                            break;
                        case "facebook":
                            targetView = facebookView;
                            break;
                        case "naver":
                            targetView = naverView;
                            break;
                    }
                    if (targetView != null) {
                        targetView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tagLayout.setVisibility(View.GONE);
            typeLayout.setVisibility(View.GONE);
            vTagView.setVisibility(View.VISIBLE);
        }

        // This must run after the presenter exists so third-party results reach it. The callback's
        // onSuccess does nothing, while onFail shows the message and restores the form.
        OtherLoginManager.getInstance().setLoginPresenter(presenter);
        OtherLoginManager.getInstance().setCallBack(new BKLoginInf() {
            @Override
            public void onSuccess(LoginInfo loginInfo, String openId, LoginType loginType) {

            }
            @Override
            public void onFail(String msg, LoginType loginType) {
                showToast(msg);
                showRootLayout();
            }
        });

    }

    @Override
    protected void initView() {
        // Every view must be found before bindListeners runs, because it dereferences each of
        // them.
        rootLayout = findView("act_login_root");
        typeLayout = findView("act_login_type_root");
        tagLayout = findView("act_login_tag");
        vTagView = findView("act_login_v_tag");
        logoView = findView("act_login_logo");
        emailInput = findView("act_login_email");
        pwdInput = findView("act_login_pwd");
        moreAccountCheck = findView("act_login_more_account");
        eyeCheck = findView("act_login_eye");
        loginButton = findView("act_login_login");
        registerView = findView("act_login_register");
        forgetPwdView = findView("act_login_forget_pwd");
        visitorView = findView("act_login_visitor");
        googleView = findView("act_login_google");
        facebookView = findView("act_login_facebook");
        otherView = findView("act_login_other");
        naverView = findView("act_login_naver");
        bindListeners();
    }

    @Override
    protected String getLayoutName() {
        return "bk_activity_login_main";
    }
}
