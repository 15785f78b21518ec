/*
 * A dialog that resets a password with a verification code sent to an account. initView looks up
 * the widgets by resource name and binds listeners, and every text change re-evaluates which
 * buttons are enabled. Tapping send-code asks the presenter for a code and starts a 60-second
 * countdown, and the presenter answers through the ResetPwdView callbacks. The canSendCode flag is
 * shared by the click handler, the timer and refreshButtons. A successful reset updates the stored
 * login history, notifies the ForgetPwdListener and dismisses the dialog.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.TelviRio;
import com.telvirio.account.presenter.ResetPwdPresenter;
import com.telvirio.account.view.ResetPwdView;
import com.telvirio.baseui.ui.base.BaseDialog2;
import com.telvirio.baseui.ui.base.DialogStyleBuilder;
import com.telvirio.core.InputValidator;
import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.plugin.manager.HistoryManager;
import com.telvirio.plugin.manager.SDKManager;

public class BKForgetPwdDialog extends BaseDialog2<ResetPwdView, ResetPwdPresenter>
        implements ResetPwdView, TextWatcher, View.OnClickListener {

    /**
     * Runs for 60 seconds and ticks once a second. onTick shows the remaining whole seconds: for
     * example, 42700 ms becomes 42 by integer division and is shown as "42s". onFinish re-opens
     * sending and restores the button label.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText(String.format("%ss", (int) (millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            canSendCode = true;
            // The button is enabled here whatever the account field holds; the next text change
            // hands control back to refreshButtons.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(ResourceUtils.getString(getContext(), "bk_get_code"));
        }
    };
    /**
     * This is false while a countdown runs, so refreshButtons does not re-enable the send button
     * when the user types.
     */
    private boolean canSendCode = true;
    private TextView backView;
    private Button sendCodeButton;
    private EditText accountInput;
    private EditText codeInput;
    private EditText pwdInput;
    private EditText pwdAgainInput;
    private CheckBox eyeCheck;
    private CheckBox eyeAgainCheck;
    private Button alterButton;
    private TextView artificialView;
    private Activity activity;
    private ForgetPwdListener listener;

    public BKForgetPwdDialog(@NonNull Activity context, ForgetPwdListener listener) {
        super(context, new DialogStyleBuilder(context).getStyleId(context, "BK_Transparent"));
        this.activity = context;
        this.listener = listener;
    }

    @Override
    public <T> void showCodeResult(T data) {

    }

    /**
     * Called on every change to any of the four inputs. Send-code needs canSendCode and a
     * non-empty account. Alter needs all four fields non-empty; content checks are left to the
     * click handler.
     */
    private void refreshButtons() {

        sendCodeButton.setEnabled(canSendCode && !TextUtils.isEmpty(accountInput.getText().toString()));

        alterButton.setEnabled(!TextUtils.isEmpty(accountInput.getText().toString())
                && !TextUtils.isEmpty(codeInput.getText().toString())
                && !TextUtils.isEmpty(pwdInput.getText().toString())
                && !TextUtils.isEmpty(pwdAgainInput.getText().toString())
        );
    }

    private void bindListeners() {
        eyeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pwdInput.setTransformationMethod(isChecked ?  HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance() );
            }
        });
        eyeAgainCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pwdAgainInput.setTransformationMethod(isChecked? HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
            }
        });
        backView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        alterButton.setOnClickListener(this);
        artificialView.setOnClickListener(this);
        accountInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        pwdInput.addTextChangedListener(this);
        pwdAgainInput.addTextChangedListener(this);
    }

    @Override
    public void showResetMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void showCodeError(int code, String msg) {
        // Stops the countdown and calls onFinish directly, so the flag and the button are restored
        // at once and the user can ask for a new code.
        countDownTimer.cancel();
        countDownTimer.onFinish();
        showToast(msg);
    }

    @Override
    public void dismiss() {
        // Cancelling first keeps onTick and onFinish from touching the views of a dismissed
        // dialog.
        if (countDownTimer != null) countDownTimer.cancel();
        super.dismiss();
    }

    @Override
    public void showResetError(int code, String msg) {
        showToast(msg);
    }

    @Override
    public <T> void showResetResult(T data) {
        // The fields are read before dismiss, and the saved history entry for this account
        // receives the new password.
        HistoryManager.getInstance().updatePwd(accountInput.getText().toString(), pwdInput.getText().toString());
        if (listener != null) listener.onPasswordUpdated();
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getViewId("act_forget_back")) {

            if (listener != null) listener.onBack();
            this.dismiss();
        } else if (v.getId() == getViewId("act_forget_send_code")) {
            // The flag is cleared and the button disabled before the request, so a second tap
            // cannot send again while the request runs. The countdown starts before any answer
            // arrives; showCodeError undoes it.
            if (InputValidator.validateNotEmpty(getContext(), accountInput.getText().toString())) {
                canSendCode = false;
                sendCodeButton.setEnabled(false);
                presenter.requestResetCode(TelviRio.getInstance().getActivity(), accountInput.getText().toString());
                countDownTimer.start();
            }
        } else if (v.getId() == getViewId("act_forget_artificial")) {
            // The support link comes from the SDK init config and is opened with ACTION_VIEW only
            // when the config is present and the link is non-empty.
            if (SDKManager.getInstance().getInitBean() != null && !TextUtils.isEmpty(SDKManager.getInstance().getInitBean().getStaff_service())) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SDKManager.getInstance().getInitBean().getStaff_service())));
            }
        } else if (v.getId() == getViewId("act_forget_alter")) {
            // The checks run in order and stop at the first failure. Note that resetPassword takes
            // the new password before the code.
            if (!InputValidator.validateNotEmpty(getContext(), accountInput.getText().toString())) return;
            if (!InputValidator.validateCode(getContext(), codeInput.getText().toString())) return;
            if (!InputValidator.validateSame(getContext(), pwdInput.getText().toString(), pwdAgainInput.getText().toString())) return;
            presenter.resetPassword(activity, accountInput.getText().toString(), pwdInput.getText().toString(), codeInput.getText().toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener is told about the back key, but the event still goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null) listener.onBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        refreshButtons();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        LinearLayout rootLayout = findView("act_forget_root");
        backView = findView("act_forget_back");
        accountInput = findView("act_forget_account");
        codeInput = findView("act_forget_code");
        pwdInput = findView("act_forget_pwd");
        pwdAgainInput = findView("act_forget_pwd_again");
        sendCodeButton = findView("act_forget_send_code");
        alterButton = findView("act_forget_alter");
        eyeCheck = findView("act_forget_eye");
        eyeAgainCheck = findView("act_forget_eye_again");
        artificialView = findView("act_forget_artificial");
        bindListeners();
    }

    @Override
    protected String getLayoutName() {
        return "bk_activity_find_pwd";
    }

    /**
     * onPasswordUpdated follows a successful reset; onBack follows the back view or the back key.
     */
    public interface ForgetPwdListener {
        void onPasswordUpdated();

        void onBack();
    }

}
