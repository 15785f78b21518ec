/*
 * Dialog for binding an email: the user enters email, verification code and password, asks for a
 * code, then submits. Clicks call the presenter's sendCode and bindEmail, and the presenter
 * answers through the MessageView callbacks. A 60-second countdown on the send button and the
 * canSendCode flag keep the send button disabled until the timer finishes or an error resets it. A
 * text watcher on all three fields re-evaluates button state on every edit.
 */
package com.telvirio.ui.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.account.presenter.BindEmailPresenter;
import com.telvirio.account.view.MessageView;
import com.telvirio.baseui.ui.base.BaseDialog2;
import com.telvirio.baseui.ui.base.DialogConfig;
import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.common.utils.ScreenUtils;

public class BKBindEmailDialog extends BaseDialog2<MessageView, BindEmailPresenter> implements MessageView, View.OnClickListener, TextWatcher {

    private TextView                         backView;
    private Button sendCodeButton, alterButton;
    private EditText emailEdit ,codeEdit, pwdEdit;
    private BindListener listener;

    public BKBindEmailDialog(@NonNull Context context, BindListener listener) {
        // The size fractions depend on orientation (portrait passes 0.85 then 0.4, landscape 0.4
        // then 0.8), and the style is passed by name.
        super(context, new DialogConfig(context,ScreenUtils.isPortrait(context) ? 0.85F : 0.4F,!ScreenUtils.isPortrait(context)? 0.8F:0.4F,"BK_Grey"));
        this.listener = listener;
    }

    @Override
    protected void initView() {
        backView = findView("dia_email_back");
        sendCodeButton = findView("dia_email_send_code");
        alterButton = findView("dia_email_alter");
        emailEdit = findView("dia_email_email");
        codeEdit = findView("dia_email_code");
        pwdEdit = findView("dia_email_pwd");
        backView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        alterButton.setOnClickListener(this);
    }

    @Override
    protected String getLayoutName() {
        return "bk_dialog_bind_email";
    }

    @Override
    protected void initData() {
        emailEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
        pwdEdit.addTextChangedListener(this);
    }

    /**
     * Counts down 60 s in 1 s ticks; e.g. with 42500 ms left the label reads "42s" because the int
     * cast truncates.
     */
    CountDownTimer codeTimer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText(String.format("%ss",(int)(millisUntilFinished/1000)));
        }

        @Override
        public void onFinish() {
            // Resetting the flag lets updateButtons enable sending again once the email is
            // non-empty.
            canSendCode = true;
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(ResourceUtils.getString(getContext(),"bk_get_code"));
        }
    };
    private boolean canSendCode = true;

    @Override
    protected void initWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void updateButtons(){
        // Send needs a finished countdown and a non-empty email, and bind needs all three fields
        // non-empty; only presence is checked, not format.
        sendCodeButton.setEnabled((canSendCode && !TextUtils.isEmpty(emailEdit.getText().toString())));
        alterButton.setEnabled(!TextUtils.isEmpty(emailEdit.getText().toString()) && !TextUtils.isEmpty(codeEdit.getText().toString())
        && !TextUtils.isEmpty(pwdEdit.getText().toString()));
    }

    @Override
    public void showError(int type, String errorMsg) {
        showToast(errorMsg);
        // Cancels the countdown and runs onFinish directly, so the send button is restored at once
        // instead of after the remaining seconds.
        codeTimer.cancel();
        codeTimer.onFinish();
        sendCodeButton.setEnabled(true);
    }

    @Override
    public void dismiss() {
        // Cancels the timer before closing so its ticks stop writing to the button once the dialog
        // is gone.
        codeTimer.cancel();
        super.dismiss();
    }

    @Override
    public <T> void showResult(T result, String desc) {
        if (null != listener){
            // Hands the entered email and password to the caller before the tip and dismiss.
            listener.onBind(emailEdit.getText().toString(), pwdEdit.getText().toString());
        }
        showTip(desc);
        dismiss();
    }

    @Override
    public void showFailure(int type,String errorMsg) {
        showTip(errorMsg);
        // Re-enables the bind button that was disabled on submit, so the user can retry.
        alterButton.setEnabled(true);
    }

    @Override
    public <T> void showMessage(T message, String desc) {
        showToast(desc);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getViewId("dia_email_back")){
            dismiss();
        }else if (v.getId() == getViewId("dia_email_send_code")){
            // Clearing the flag before the request keeps updateButtons from re-enabling send
            // during the countdown, even while the user keeps typing.
            canSendCode = false;
            sendCodeButton.setEnabled(false);
            codeTimer.start();
            presenter.sendCode(emailEdit.getText().toString());
        }else if(v.getId() == getViewId("dia_email_alter")){
            // Disabled against duplicate submits, though any later text edit runs updateButtons
            // and can enable it again.
            alterButton.setEnabled(false);
            presenter.bindEmail(emailEdit.getText().toString(),codeEdit.getText().toString(), pwdEdit.getText().toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Consuming Back, together with setCancelable(false), keeps the key from closing the
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface BindListener{
        void onBind(String email, String pwd);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change in any of the three fields re-checks both buttons.
        updateButtons();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
