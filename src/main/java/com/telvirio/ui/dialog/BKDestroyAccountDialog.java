/*
 * Two-step account deletion dialog. The first confirm tap switches to a password step by changing
 * the tip and showing the password field, and the cancel button dismisses it. initData puts
 * accountTitle into the title view. Back, cancel and touches outside cannot close it, so the
 * cancel button is the only way out shown here.
 */
package com.telvirio.ui.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.account.presenter.DialogPresenter;
import com.telvirio.account.view.ResultView;
import com.telvirio.baseui.ui.base.BaseDialog2;

public class BKDestroyAccountDialog extends BaseDialog2<ResultView, DialogPresenter> implements ResultView, View.OnClickListener {

    private TextView                         titleView, tipView;
    private Button confirmButton, cancelButton;
    private EditText pwdEdit;
    /**
     * Starts false; once the first confirm tap sets it, nothing in this class clears it.
     */
    private boolean pwdStep;
    private String accountTitle;

    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected BKDestroyAccountDialog() {
        super(null, null);
    }

    @Override
    protected void initView() {
        confirmButton = findView("dia_destroy_ok");
        cancelButton = findView("dia_destroy_cancel");
        titleView = findView("dia_destroy_account");
        tipView = findView("dia_destroy_tip");
        pwdEdit = findView("dia_destroy_pwd");
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    protected String getLayoutName() {
        return "bk_dialog_destroy_account";
    }

    @Override
    protected void initData() {
        // accountTitle is private and never assigned in this class, so the title gets null here.
        titleView.setText(accountTitle);
    }

    @Override
    protected void initWindow() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void showError(int type, String errorMsg) {

    }

    @Override
    public <T> void onSuccess(T value) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getViewId("dia_destroy_ok")){
            // The first confirm sets pwdStep, changes the tip and reveals the password field.
            // Later taps then do nothing in this branch.
            if (!pwdStep){
                pwdStep = true;
                tipView.setText("请输入即将注销账号的密码");
                pwdEdit.setVisibility(View.VISIBLE);
            }
        }else if (v.getId() == getViewId("dia_destroy_cancel")){
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Consuming Back keeps the dialog open; only the cancel button dismisses it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
