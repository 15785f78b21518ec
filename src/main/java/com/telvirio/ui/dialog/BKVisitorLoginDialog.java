/*
 * Runs the visitor login flow. It shows a visitor account name and password taken from the shared
 * GlobalConfig.LoginCache, or from a new visitor registration made through the presenter whose
 * result arrives in onSuccess. Entering the game requires the agreement box to be checked; it then
 * reports the cached account to AccountManager and notifies the callback. The user can bind an
 * email in a child dialog, which updates the shown password, and can open the service and privacy
 * documents. The back key is consumed, so the back view and the enter button are the exits.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.account.presenter.RegisterPresenter;
import com.telvirio.account.view.RegisterView;
import com.telvirio.baseui.ui.base.BaseDialog2;
import com.telvirio.baseui.ui.base.DialogStyleBuilder;
import com.telvirio.baseui.ui.view.BKCheckBox;
import com.telvirio.config.GlobalConfig;
import com.telvirio.plugin.manager.AccountManager;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.plugin.manager.tool.LoginType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.LoginBean;

/**
 * 游客登录弹窗
 */
public class BKVisitorLoginDialog extends BaseDialog2<RegisterView, RegisterPresenter> implements RegisterView, View.OnClickListener {


    private TextView backView;
    private TextView accountView;
    private TextView pwdView;
    private TextView protocolUserView;
    private TextView protocolPolicyView;
    private Button enterGameButton;
    private Button bindEmailButton;
    private BKCheckBox agreeBox;

    /**
     * Once true, both exits clear the shared login cache.
     */
    private boolean emailBound = false;//是否绑定邮箱

    private Activity activity;

    /**
     * May be null; each use checks for null first.
     */
    private LoginCallback callback;//回调函数

    /**
     * The Activity is kept because the presenter's registerAsVisitor needs it.
     */
    public BKVisitorLoginDialog(@NonNull Activity context, LoginCallback callback) {
        super(context, new DialogStyleBuilder(context).getStyleId(context, "BK_Transparent"));
        this.activity = context;
        this.callback = callback;
    }

    @Override
    public void showRegisterMessage(String message) {
        showToast(message);
    }

    @Override
    public void showRegisterError(int state, String message) {
        showToast(message);
    }

    @Override
    public void showCodeError(int state, String message) {

    }

    @Override
    public <T> void showCodeResult(T response) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getViewId("act_visitor_back")) {
            // Clearing the cache after a bind makes the next visitor dialog's initData register a
            // new visitor instead of reusing this account.
            if (emailBound) {
                GlobalConfig.LoginCache = null;
            }
            if (callback != null) callback.onCancel();
            dismiss();
        } else if (v.getId() == getViewId("act_visitor_bind_email")) {//绑定邮箱
            new BKBindEmailDialog(getContext(), new BKBindEmailDialog.BindListener() {
                @Override
                public void onBind(String email, String pwd) {
                    emailBound = true;
                    // Assumes the cache and its data are non-null; the bound password replaces the
                    // cached one, so it is the one shown and later reported on entry.
                    GlobalConfig.LoginCache.getData().setPwd(pwd);
                    pwdView.setText(pwd);
                    bindEmailButton.setVisibility(View.GONE);
                }
            }).show();
        } else if (v.getId() == getViewId("act_visitor_enter_game")) {//进入游戏
            // If the box is unchecked, a tip dialog is shown and this dialog stays open.
            if (!checkAgreement()) return;
            // An is_first value of 1 marks a newly created visitor account, which is reported as a
            // registration once; the cached account then enters as a login. Both use
            // LoginType.VISITOR.
            if (GlobalConfig.LoginCache.getData().getIs_first() == 1) {
                AccountManager.getInstance().registerSuccess(GlobalConfig.LoginCache.getData(), GlobalConfig.LoginCache.getMsg(), LoginType.VISITOR);
                // Resetting to 0 means that a later entry with the same cached data goes through
                // loginSuccess instead of registering again.
                GlobalConfig.LoginCache.getData().setIs_first(0);
            } else {
                AccountManager.getInstance().loginSuccess(GlobalConfig.LoginCache.getData(), GlobalConfig.LoginCache.getMsg(), LoginType.VISITOR);
            }
            // The callback runs before the cache is cleared and before the dialog is dismissed.
            if (callback != null) callback.onSuccess();
            if (emailBound) {
                GlobalConfig.LoginCache = null;
            }
            dismiss();
        } else if (v.getId() == getViewId("act_visitor_protocol_user")) {//服务协议
            new BKProtocolDialog(getContext(), getStringRes("bk_protocol_server"), SDKManager.getInstance().getConfigBean().getUseragree(), new BKProtocolDialog.ProtocolCallback() {
                @Override
                public void onBack() {

                }
            }).show();
        } else if (v.getId() == getViewId("act_visitor_protocol_policy")) {//隐私政策
            new BKProtocolDialog(getContext(), getStringRes("bk_protocol_policy"), SDKManager.getInstance().getConfigBean().getAgree(), new BKProtocolDialog.ProtocolCallback() {
                @Override
                public void onBack() {

                }
            }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the dialog up until the back view or enter button is used.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public <T> void onSuccess(T response) {
        // The response is cast to BaseBean<LoginBean> and stored globally, so the enter path and
        // later dialogs read the same account.
        GlobalConfig.LoginCache = (BaseBean<LoginBean>) response;
        accountView.setText(GlobalConfig.LoginCache.getData().getUname());
        pwdView.setText(GlobalConfig.LoginCache.getData().getPwd());
        // Enter is enabled only after an account name and password are shown, either here or from
        // the cache in initData.
        enterGameButton.setEnabled(true);
    }

    @Override
    protected void initDialog() {

    }

    private boolean checkAgreement() {
        if (!agreeBox.isChecked()) {
            new BKTipDialog(getContext(), getStringRes("bk_dialog_title"), getStringRes("bk_protocol_agree")).show();
            return false;
        }
        return true;
    }

    @Override
    protected void initData() {
        // A cached account is reused when present; any exception while reading it, such as null
        // data, falls through to a new registration.
        if (GlobalConfig.LoginCache != null) {
            try {
                accountView.setText(GlobalConfig.LoginCache.getData().getUname());
                pwdView.setText(GlobalConfig.LoginCache.getData().getPwd());
                enterGameButton.setEnabled(true);
                return;
            } catch (Exception e) {

            }
        }
        // onSuccess is where a registration response fills the views and the cache.
        presenter.registerAsVisitor(activity);

    }

    @Override
    protected void initView() {
        LinearLayout rootLayout = findView("act_visitor_root");
        backView = findView("act_visitor_back");
        accountView = findView("act_visitor_account");
        pwdView = findView("act_visitor_pwd");
        protocolUserView = findView("act_visitor_protocol_user");
        protocolPolicyView = findView("act_visitor_protocol_policy");
        agreeBox = findView("act_visitor_select");
        enterGameButton = findView("act_visitor_enter_game");
        bindEmailButton = findView("act_visitor_bind_email");

        backView.setOnClickListener(this);
        enterGameButton.setOnClickListener(this);
        bindEmailButton.setOnClickListener(this);
        protocolUserView.setOnClickListener(this);
        protocolPolicyView.setOnClickListener(this);
        // The underline flag is added to the paint's other flags.
        protocolUserView.getPaint().setFlags(protocolUserView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        protocolPolicyView.getPaint().setFlags(protocolPolicyView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }

    @Override
    protected String getLayoutName() {
        return "bk_activity_visitor_login";
    }

    public interface LoginCallback {
        void onSuccess();

        void onCancel();
    }
}
