/*
 * Exit confirmation dialog that also shows an advertisement image. On init it asks the presenter
 * for exit info. onSuccess receives an ExitBean, stores its ad link and shows the image: from a
 * local file if DownloadManager already has it, otherwise from the URL while a download of it
 * starts. The continue and exit buttons notify the listener and then dismiss. Tapping the image
 * opens the ad link and leaves the dialog up.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.telvirio.account.presenter.DialogPresenter;
import com.telvirio.account.view.ResultView;
import com.telvirio.baselib.network.download.DownloadManager;
import com.telvirio.baseui.ui.base.BaseDialog2;
import com.telvirio.baseui.ui.base.DialogConfig;
import com.telvirio.baseui.ui.view.BKButtonView;
import com.telvirio.common.utils.ImageLoader;
import com.telvirio.common.utils.ScreenUtils;
import com.telvirio.plugin.manager.AdManager;
import com.telvirio.protocol.bean.ExitBean;

import java.io.File;

public class BKExitDialog extends BaseDialog2<ResultView, DialogPresenter> implements ResultView, View.OnClickListener {

    private ImageView adImage;
    private Button exitButton;
    private BKButtonView continueButton;
    /**
     * Kept for the Activity casts, the ad report and the intent; onSuccess throws
     * ClassCastException if it is not an Activity.
     */
    private Context context;
    private ExitListener listener;
    /**
     * Empty until onSuccess stores a link, so image taps before that do nothing.
     */
    private String adUrl = "";

    public BKExitDialog(@NonNull Context context,ExitListener listener) {
        super(context, new DialogConfig(context,ScreenUtils.isPortrait(context) ? 0.8F : 0.4F,!ScreenUtils.isPortrait(context)? 0.85F:0.4F));
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void initView() {
        adImage = findView("dia_exit_img");
        exitButton = findView("dia_exit_exit");
        continueButton = findView("dia_exit_contiue");
        adImage.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    protected String getLayoutName() {
        return "bk_dialog_exit";
    }

    @Override
    protected void initData() {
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

        adImage.setVisibility(View.VISIBLE);
        // value must be an ExitBean; any other type throws ClassCastException.
        ExitBean bean = (ExitBean) value;
        adUrl = bean.getAdvertising_url();
        Log.e("dddddd", "pic Url==" + bean.getAdvertising_img());
        DownloadManager.getInstance().hasDownlFile((Activity) context, bean.getAdvertising_img(), new DownloadManager.HasFileListener() {
            @Override
            public void exist(String filePath) {
                ImageLoader.loadFile(adImage, new File(filePath));
            }

            @Override
            public void unExist() {
                // Falls back to the remote URL and starts a download with a null listener, so
                // nothing here reacts when it completes.
                ImageLoader.loadUrl(adImage, bean.getAdvertising_img());
                DownloadManager.getInstance().DefaultDownl((Activity) context, bean.getAdvertising_img(), null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getViewId("dia_exit_contiue")){
            // Both buttons notify the listener and then fall through to dismiss; a null listener
            // throws NullPointerException here.
            listener.onCannel();
        }else if (v.getId() == getViewId("dia_exit_exit")){
            listener.onExit();
        }else {
            // 点击广告图时只打开链接，不关闭弹窗
            if (v.getId() == getViewId("dia_exit_img") && !TextUtils.isEmpty(adUrl)){
                // Reports the ad tap before launching the view intent for the link.
                AdManager.getInstance().exitPic(context);
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(adUrl)));
            }
            return;
        }
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Consuming Back keeps the dialog open until a button is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface ExitListener{
        void onCannel();
        void onExit();
    }
}
