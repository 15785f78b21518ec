/*
 * Shows a titled agreement page from a URL in a dialog with a loading indicator and an error view.
 * The constructor picks size fractions by screen type and creates the LoadingDialog; initView
 * binds the views, wires both back buttons and loads the URL, or closes at once when it is empty.
 * initData sets a larger default font and a WebViewClient that shows the loading dialog while a
 * page starts and hides it when the page finishes or the main page fails, swapping the web view
 * for the error text on failure. Either back button calls the optional ProtocolCallback before
 * dismissing, while the hardware back key only steps back in web history.
 */
package com.telvirio.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.baseui.ui.base.BaseDialog;
import com.telvirio.baseui.ui.base.DialogConfig;
import com.telvirio.common.utils.ScreenUtils;
import com.telvirio.common.widget.dialog.LoadingDialog;
import com.telvirio.ui.view.BKWebView;

/**
 * 协议弹框
 */
public class BKProtocolDialog extends BaseDialog implements View.OnClickListener {
    private TextView backButton;
    private TextView titleView;
    private TextView errorView;
    private BKWebView webView;
    private String title;
    private String url;
    private ProtocolCallback callback;
    private Button registerBackButton;//协议页面内注册返回按钮
    private Dialog loadingDialog;

    public BKProtocolDialog(@NonNull Context context, String title, String url, ProtocolCallback callback) {
        // When ScreenUtils.isWideScreen is true the config gets 0.8 and 0.6, otherwise 0.6 and
        // 0.9, together with the "BK_Grey" style.
        super(context, new DialogConfig(context, ScreenUtils.isWideScreen(context) ? 0.8f : 0.6f, ScreenUtils.isWideScreen(context) ? 0.6f : 0.9f, "BK_Grey"));
        this.callback = callback;
        this.title = title;
        this.url = url;
        loadingDialog = new LoadingDialog(context, "");
    }

    public interface ProtocolCallback {
        void onBack();
    }

    /**
     * The callback is optional; it runs before dismiss so the caller can react while this dialog
     * is still showing.
     */
    private void handleBack() {
        if (callback != null) {
            callback.onBack();
        }
        dismiss();
    }

    /**
     * Once shown, the error view stays; no later successful load brings the web view back.
     */
    private void showErrorView() {
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Both the header back button and the back button inside the page area end the same way.
        if (v.getId() == getViewId("dia_protocol_back") || v.getId() == getViewId("dia_protocol_back_reg")) {
            handleBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The back key never closes this dialog; with no web history it does nothing, so only the
        // two back buttons close it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initDialog() {
        // With touches outside ignored, the back buttons are the only way out.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {
        // WebView's default font size is 16, so agreement text shows noticeably larger.
        webView.getSettings().setDefaultFontSize(30);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start, including links followed inside the agreement, shows the
                // loading dialog again until that page finishes or fails.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            // Older Android versions report errors through this overload, which has no frame
            // information, so any reported error shows the error view.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showErrorView();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the page itself failing shows the error view, not one of its images or scripts.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                showErrorView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    @Override
    protected void initView() {
        backButton = findView("dia_protocol_back");
        titleView = findView("dia_protocol_title");
        errorView = findView("dia_protocol_error");
        webView = findView("dia_protocol_webv");
        registerBackButton = findView("dia_protocol_back_reg");

        titleView.setText(title);
        backButton.setOnClickListener(this);
        registerBackButton.setOnClickListener(this);

        // A null or empty URL closes the dialog before anything is loaded.
        if (TextUtils.isEmpty(url)) {
            dismiss();
            return;
        }
        Log.e("loadUrl", "url="+url);
        webView.loadUrl(url);
    }

    @Override
    protected String getLayoutName() {
        return "bk_dialog_protocol";
    }
}
