/*
 * Offers a one-tap login with an account from the login history, with a drop-down to choose
 * another stored account. initDialog takes the current activity from TelviRio, and initData shows
 * the latest history entry's user name and last login time. Checking the select box opens an
 * AccountPopWindow below the account row; picking an entry replaces loginBean and its labels, and
 * closing the popup unchecks the box. The login button, limited to one press per two seconds,
 * passes the chosen entry's JWT and user name to the LoginPresenter, whose LoginView callbacks
 * close the dialog on success or return to the full login screen on error.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvirio.TelviRio;
import com.telvirio.account.presenter.LoginPresenter;
import com.telvirio.account.view.LoginView;
import com.telvirio.assistlib.utils.TimeUtils;
import com.telvirio.baseui.ui.base.BaseDialog2;
import com.telvirio.plugin.manager.HistoryManager;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.protocol.bean.LoginHistoryBean;
import com.telvirio.ui.view.AccountPopWindow;

public class BKQuickDialog extends BaseDialog2<LoginView, LoginPresenter> implements LoginView, View.OnClickListener {
    private Activity activity;
    private TextView otherView;
    private CheckBox selectBox;
    private RelativeLayout rootMulti;
    private TextView accountView;
    private TextView timeView;
    private Button loginButton;
    private TextView usuallyView;
    private TextView logoutView;
    /**
     * The account the login button will use; starts as the latest history entry and is replaced by
     * each popup selection.
     */
    private LoginHistoryBean loginBean;
    /**
     * Time in milliseconds of the last accepted login press; it starts at 0, so the first press
     * always passes.
     */
    private long lastClickTime;

    /**
     * Builds the label from the localized "bk_lastest_login" prefix followed by the time formatted
     * by TimeUtils for the activity.
     */
    private String formatLoginTime(long time) {
        String text = "";
        text += getStringRes("bk_lastest_login");
        text += TimeUtils.format(activity, time);
        return text;
    }

    @Override
    protected void initDialog() {
        activity = TelviRio.getInstance().getActivity();
    }

    @Override
    protected void initData() {
        usuallyView.setVisibility(View.VISIBLE);
        selectBox.setVisibility(View.VISIBLE);
        // HistoryManager must hold a latest entry here, since its name and time are read without a
        // null check.
        loginBean = HistoryManager.getInstance().getLastest();
        accountView.setText(loginBean.getUserName());
        timeView.setText(formatLoginTime(loginBean.getLoginTime()));
    }

    @Override
    protected void initView() {
        LinearLayout rootLayout = findView("act_quick_root");
        accountView = findView("listv_multi_account");
        logoutView = findView("act_quick_logout");
        timeView = findView("listv_multi_time");
        usuallyView = findView("listv_multi_usually");
        otherView = findView("act_quick_other");
        selectBox = findView("listv_multi_select");
        loginButton = findView("act_quick_login");
        rootMulti = findView("listv_multi_root");

        // 多账号选择弹窗
        selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked opens the popup; the uncheck done by the dismiss
                // listener below does nothing here.
                if (isChecked) {
                    // The popup is as wide as the account row and drops 20 px below it.
                    AccountPopWindow popupWindow = new AccountPopWindow(activity, rootMulti.getWidth(), 0);
                    popupWindow.showAsDropDown(rootMulti, 0, 20);
                    popupWindow.setListener(new AccountPopWindow.AccountSelectListener() {
                        @Override
                        public void onAccountSelected(AccountPopWindow popupWindow, int position, LoginHistoryBean loginBean) {
                            // 选中以后，更新数据
                            BKQuickDialog.this.loginBean = loginBean;
                            accountView.setText(loginBean.getUserName());
                            timeView.setText(formatLoginTime(loginBean.getLoginTime()));
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Resetting the box lets the next check, or a click on the row, open a
                            // fresh popup.
                            selectBox.setChecked(false);
                        }
                    });
                }
            }
        });
        rootMulti.setOnClickListener(this);
        otherView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    @Override
    protected String getLayoutName() {
        return "bk_activity_quick_login";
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

    /**
     * On failure the message is shown, this dialog closes and the SDK goes back to its full login
     * screen.
     */
    @Override
    public void showLoginError(int code, String message) {
        showToast(message);
        dismiss();
        SDKManager.getInstance().returnLogin(TelviRio.getInstance().getActivity());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so the user leaves only through login, the
        // other-account link or a popup choice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public <T> void onSuccess(T t) {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getViewId("act_quick_other")) {
            dismiss();
            SDKManager.getInstance().returnLogin(TelviRio.getInstance().getActivity());
        } else if (v.getId() == getViewId("listv_multi_root")) {
            // Clicking the row opens the popup through the checkbox listener; if the box is
            // already checked, no change event fires and nothing new opens.
            selectBox.setChecked(true);
        } else if (v.getId() == getViewId("act_quick_login")) {
            synchronized (this) {
                // 防疯狂点击
                long currentTime = System.currentTimeMillis();
                // Presses closer than 2000 ms to the last accepted one are dropped and do not move
                // lastClickTime; e.g. presses at 1000, 2500 and 3100 ms accept the first and
                // third.
                if (currentTime - lastClickTime < 2000) {
                    return;
                }
                lastClickTime = currentTime;
            }
            presenter.login(activity, loginBean.getValidJwtString(), loginBean.getUserName());
        } else if (v.getId() == getViewId("act_quick_logout")) {
        }
    }

    protected BKQuickDialog() {
        super(null, null);
    }
}
