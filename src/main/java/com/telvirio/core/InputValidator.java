/*
 * Static checks for text input on the account screens. Each check returns true on valid input; on
 * invalid input it shows a tip dialog, using a string resource looked up by name, and returns
 * false. Account input (type 0) needs at least 8 characters and any other type needs 6.
 * validatePasswordPair chains the two length checks and the equality check with short-circuit &&,
 * so only the first failing check shows a dialog.
 */
package com.telvirio.core;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.telvirio.ui.dialog.BKTipDialog;
import com.telvirio.common.utils.ResourceUtils;

/**
 * 通用输入检测工具类
 */
public class InputValidator {
    /**
     * @param type  0 inputUser  1 inputPwd
     */
    public static boolean validateInput(int type, EditText input) {
        // Reads the field's current text and uses its Context for any dialog.
        return validateLength(input.getContext(), type, input.getText().toString());
    }

    public static boolean validateLength(Context context, int type, String content) {
        // Example: type 0 with "abc12345" (8 characters) passes, while type 1 with "abc12" (5
        // characters) fails with the password-too-short tip.
        int minLength = 6;
        if (type == 0) {
            minLength = 8;
        }

        // Both null and empty content count as too short.
        if (TextUtils.isEmpty(content) || content.length() < minLength) {
            showTip(context, ResourceUtils.getString(context, type == 0 ? "bk_account_small" : "bk_pwd_small"));
            return false;
        }
        return true;
    }

    //两次输入内容是否一致
    public static boolean validateSame(Context context, String newPwd, String confirmPwd) {
        // newPwd must be non-null; the comparison is exact and case-sensitive.
        if (!newPwd.equals(confirmPwd)) {
            showTip(context, ResourceUtils.getString(context, "bk_pwd_defferent"));
            return false;
        }
        return true;
    }

    /**
     * 验证新密码、确认密码的长度及两者是否一致
     */
    public static boolean validatePasswordPair(EditText newPwd, EditText confirmPwd) {
        // Both fields use type 1 (a 6-character minimum), and && stops at the first failure, so at
        // most one dialog appears.
        return validateLength(newPwd.getContext(), 1, newPwd.getText().toString())
                && validateLength(confirmPwd.getContext(), 1, confirmPwd.getText().toString())
                && validateSame(newPwd.getContext(), newPwd.getText().toString(), confirmPwd.getText().toString());
    }

    //检测输入不为空
    public static boolean validateNotEmpty(Context context, String content) {
        // Only emptiness is checked, so whitespace-only content passes.
        if (TextUtils.isEmpty(content)) {
            showTip(context, ResourceUtils.getString(context, "bk_input_email_and_acount"));
            return false;
        }
        return true;
    }

    /**
     * Same rule as validateNotEmpty, but shows the verification-code prompt.
     */
    public static boolean validateCode(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            showTip(context, ResourceUtils.getString(context, "bk_input_code"));
            return false;
        }
        return true;
    }

    /**
     * 封装提示框，方便调用
     */
    public static void showTip(Context context, String msg) {
        // Both the title and the message come from resources through the given Context, and the
        // dialog is shown immediately.
        new BKTipDialog(context, ResourceUtils.getString(context, "bk_dialog_title"), msg)
                .show();
    }
}
