/*
 * Blocking dialog that shows the device udid and offers two actions: copy the udid to the
 * clipboard, or quit. Back, cancel and touches outside cannot close it, and its ResultView
 * callbacks do nothing. That leaves the exit button as the only way out shown here.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.account.presenter.DialogPresenter;
import com.telvirio.account.view.ResultView;
import com.telvirio.assistlib.utils.DeviceInfo;
import com.telvirio.baseui.ui.base.BaseDialog2;
import com.telvirio.baseui.ui.base.DialogConfig;
import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.common.utils.ScreenUtils;

public class BKForceExitDialog extends BaseDialog2<ResultView, DialogPresenter> implements ResultView{

    private TextView udidView;
    private Button exitButton, copyButton;
    private Context context;

    public BKForceExitDialog(@NonNull Context context) {
        // Resolves the style from its resource name and sets it on the config, unlike the
        // bind-email dialog, which passes the name itself.
        super(context, new DialogConfig(context, ScreenUtils.isPortrait(context)?0.8F:0.4F,!ScreenUtils.isPortrait(context)?0.85F:0.4F)
                .setStyle(ResourceUtils.getStyle(context,"BK_Grey")));
        this.context = context;
    }

    @Override
    protected void initView() {
        udidView = findView("dia_show_udid");
        exitButton = findView("dia_exit_exit");
        copyButton = findView("dia_copy");
        // Reads the udid from the DeviceInfo singleton once, when the view is built; later changes
        // are not shown.
        udidView.setText(String.format("udid:%s",DeviceInfo.getInstance().getUdid()));
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context is finished; with any other context the tap does
                // nothing.
                if (context instanceof Activity){
                    ((Activity)context).finish();
                    // Ends the whole process right after finishing the Activity.
                    System.exit(0);
                }
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the bare udid without the "udid:" prefix shown on screen, using a null
                // clip label.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null,DeviceInfo.getInstance().getUdid()));
                showToast(ResourceUtils.getString(context,"bk_copy_success"));
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "bk_dialog_force_exit";
    }

    @Override
    protected void initData() {
        // Requests exit info, though onSuccess ignores whatever comes back.
        presenter.getExitInfo();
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
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Consuming Back means the exit button is the only way to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
