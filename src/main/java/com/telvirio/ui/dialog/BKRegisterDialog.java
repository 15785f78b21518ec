/*
 * Collects an email, a password typed twice and, when required, an emailed code, then registers
 * the account through RegisterPresenter. initView binds the views, underlines the two agreement
 * links and calls bindListeners, while initData reads from the SDK init data whether email
 * verification is on and shows or hides the code row. Text watchers keep the register and
 * send-code buttons enabled only when their inputs are filled. A register press validates the
 * inputs and the agreement box and then calls registerWithCode or registerByAccount; readyToSubmit
 * blocks repeat presses until validation or the server reports a failure. Sending a code starts a
 * 60 second codeTimer that keeps the send button disabled until it finishes, the code request
 * fails, or the dialog closes.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.account.presenter.RegisterPresenter;
import com.telvirio.account.view.RegisterView;
import com.telvirio.baseui.ui.base.BaseDialog2;
import com.telvirio.baseui.ui.base.DialogStyleBuilder;
import com.telvirio.baseui.ui.view.BKCheckBox;
import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.core.InputValidator;
import com.telvirio.plugin.manager.SDKManager;

public class BKRegisterDialog extends BaseDialog2<RegisterView, RegisterPresenter> implements RegisterView, View.OnClickListener {
    private Activity activity;
    private RegisterCallback callback;
    private TextView backView;
    private EditText emailInput;
    private EditText pwdInput;
    private Button registerButton;
    private EditText pwdAgainInput;
    private BKCheckBox agreeBox;   // 协议选择框（已同意）
    private CheckBox eyeBox;    // 眼睛：显示、隐藏密码
    private TextView userProtocolView;
    private TextView policyView;
    private CheckBox eyeAgainBox;   // 眼睛：显示、隐藏密码
    private EditText codeInput;
    private Button sendCodeButton;
    /**
     * Cleared when a register request starts and set again on any validation failure or server
     * error, so a second press while a request is pending does nothing.
     */
    private boolean readyToSubmit = true;
    private LinearLayout codeRoot;
    /**
     * True only when the init data's is_email_verify field is "1"; a missing init bean counts as
     * false.
     */
    private boolean emailVerify = false;
    /**
     * False from sending a code until codeTimer finishes, so typing in the email field cannot
     * re-enable the send button during the countdown.
     */
    private boolean canSendCode = true;

    /**
     * An unchecked agreement box shows a BKTipDialog and fails the submit.
     */
    private boolean checkAgreement() {
        if (agreeBox.isChecked()) {
            return true;
        } else {
            new BKTipDialog(getContext(), getStringRes("bk_dialog_title"), getStringRes("bk_protocol_agree")).show();
        }
        return false;
    }


    public BKRegisterDialog(@NonNull Activity activity, RegisterCallback callback) {
        super(activity, new DialogStyleBuilder(activity).getStyleId(activity, "BK_Transparent"));
        this.callback = callback;
        this.activity = activity;
    }

    public interface RegisterCallback {
        void onSuccess();
        void onBack();
    }

    private void bindListeners() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button needs both a non-empty email and no countdown running.
                sendCodeButton.setEnabled(canSendCode && !TextUtils.isEmpty(emailInput.getText().toString()));
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        pwdAgainInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegisterButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eyeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it again.
                pwdInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
        eyeAgainBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pwdAgainInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            }
        });
        
        backView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        userProtocolView.setOnClickListener(this);
        policyView.setOnClickListener(this);
    }

    /**
     * The button is enabled only when email and both password fields are non-empty; the code field
     * does not affect it.
     */
    private void updateRegisterButton() {
        if (!TextUtils.isEmpty(emailInput.getText().toString())
                && !TextUtils.isEmpty(pwdInput.getText().toString())
                && !TextUtils.isEmpty(pwdAgainInput.getText().toString())) {
            registerButton.setEnabled(true);
        } else if (TextUtils.isEmpty(emailInput.getText().toString())
                || TextUtils.isEmpty(pwdInput.getText().toString())
                || TextUtils.isEmpty(pwdAgainInput.getText().toString())) {
            registerButton.setEnabled(false);
        }
    }

    @Override
    protected void initDialog() {
    }
    @Override
    protected void initData() {
        // Both the null check and the "1" comparison are needed; any other value leaves the code
        // row hidden and registration without a code.
        emailVerify = SDKManager.getInstance().getInitBean() != null && "1".equals(SDKManager.getInstance().getInitBean().getIs_email_verify());
        codeRoot.setVisibility(emailVerify ? View.VISIBLE : View.GONE);
    }
    @Override
    protected void initView() {
        eyeBox = findView("act_register_eye");
        agreeBox = findView("act_register_select");
        eyeAgainBox = findView("act_register_eye_again");
        LinearLayout rootLayout = findView("act_register_root");
        codeRoot = findView("act_register_code_root");
        backView = findView("act_register_back");
        emailInput = findView("act_register_email");
        pwdInput = findView("act_register_pwd");
        pwdAgainInput = findView("act_register_pwd_again");
        codeInput = findView("act_register_code");
        userProtocolView = findView("act_register_protocol_user");
        policyView = findView("act_register_protocol_policy");
        registerButton = findView("act_register_register");
        sendCodeButton = findView("act_register_send_code");

        // 下划线
        userProtocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        policyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        bindListeners();
    }

    @Override
    protected String getLayoutName() {
        return "bk_activity_account_register";
    }


    @Override
    public void showRegisterMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showRegisterError(int code, String message) {
        showToast(message);
        // Re-arms the register button after a server-side failure, since a pending request keeps
        // readyToSubmit false.
        readyToSubmit = true;
    }

    @Override
    public <T> void onSuccess(T t) {
        callback.onSuccess();
        dismiss();
    }

    @Override
    public void showCodeError(int code, String message) {
        // Stops the countdown and runs onFinish by hand so the send button is usable again at once
        // after a failed code request.
        codeTimer.cancel();
        codeTimer.onFinish();
        showRegisterMessage(message);
    }

    @Override
    public <T> void showCodeResult(T t) {

    }

    @Override
    public void dismiss() {
        // Cancelling first keeps the timer from updating the send button after the dialog has
        // closed.
        codeTimer.cancel();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getViewId("act_register_back")) {
            callback.onBack();
            dismiss();
        }
        else if (v.getId() == getViewId("act_register_register")) {
            // 防频繁提交
            if (!readyToSubmit) {
                return;
            }
            // Cleared before validation so that every early return below has to set it back, or
            // the button stays blocked.
            readyToSubmit = false;
            if (emailVerify && !InputValidator.validateCode(activity, codeInput.getText().toString())) {
                readyToSubmit = true;
                return;
            }
            // Checks run in order and stop at the first failure: code when verification is on,
            // email through InputValidator.validateInput with 0, the password pair, then the
            // agreement box.
            if (emailVerify && !InputValidator.validateCode(activity, codeInput.getText().toString())
                    || !InputValidator.validateInput(0, emailInput)
                    || !InputValidator.validatePasswordPair(pwdInput, pwdAgainInput)
                    || !checkAgreement()) {
                readyToSubmit = true;
                return;
            }
            if (emailVerify) {
                presenter.registerWithCode(activity, emailInput.getText().toString(), pwdInput.getText().toString(), codeInput.getText().toString());
            } else {
                presenter.registerByAccount(activity, emailInput.getText().toString(), pwdInput.getText().toString());
            }
        } else if (v.getId() == getViewId("act_register_send_code")) {
            String email = emailInput.getText().toString();
            // With an empty email nothing is sent and the countdown does not start.
            if (!TextUtils.isEmpty(email)) {
                canSendCode = false;
                sendCodeButton.setEnabled(false);
                // The button is disabled and the timer started right after the request, without
                // waiting for its answer; showCodeError undoes this on failure.
                presenter.requestCode(activity, email);
                codeTimer.start();
            }
        } else if (v.getId() == getViewId("act_register_protocol_user")) {
            // The agreement dialogs get callbacks that do nothing; this dialog stays open
            // underneath them.
            new BKProtocolDialog(activity, getStringRes("bk_protocol_server"), SDKManager.getInstance().getConfigBean().getUseragree(), new BKProtocolDialog.ProtocolCallback() {
                @Override
                public void onBack() {

                }
            }).show();
        } else if (v.getId() == getViewId("act_register_protocol_policy")) {
            new BKProtocolDialog(activity, getStringRes("bk_protocol_policy"), SDKManager.getInstance().getConfigBean().getAgree(), new BKProtocolDialog.ProtocolCallback() {
                @Override
                public void onBack() {

                }
            }).show();
        }
    }

    /**
     * Counts down 60 seconds in one-second ticks; created with the dialog and restarted by each
     * send-code press.
     */
    CountDownTimer codeTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are truncated, e.g. 45300 ms left shows "45s".
            int secs = (int)(millisUntilFinished / 1000);
            sendCodeButton.setText(String.format("%ss", secs));
        }

        @Override
        public void onFinish() {
            // Resets the send button whether the countdown ran out or showCodeError called this
            // directly.
            canSendCode = true;
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(ResourceUtils.getString(getContext(), "bk_get_code"));
        }
    };
}
