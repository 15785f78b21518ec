/*
 * Shows a payment web page in a dialog and reports how it ended to PayManager and SDKManager.
 * initView binds the views, and initData installs a PayJsBridge as the page's JavaScript object
 * "AndroidWebView", sets a WebViewClient, wires the back button and loads url. The WebViewClient
 * hides the progress bar when a page finishes or fails, and hands links that are not http or https
 * to other apps. Two flags decide what dismiss reports: isFirstPay turns true once any page has
 * finished, and payStatus turns true when the back button or the page script closes the dialog.
 * Those two paths query the global pay order and report "close" themselves, then clear isFirstPay
 * and set payStatus so dismiss does not repeat either call.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.baseui.ui.base.BaseDialog;
import com.telvirio.baseui.ui.base.DialogStyleBuilder;
import com.telvirio.common.utils.ScreenUtils;
import com.telvirio.config.GlobalConfig;
import com.telvirio.plugin.manager.PayManager;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.ui.view.BKWebView;

import java.net.URISyntaxException;

public class BKPayWebDialog extends BaseDialog {
    private BKWebView webView;
    private TextView titleView;
    private String url = "";
    private FrameLayout titleRoot;
    private LinearLayout rootLayout;
    private TextView backButton;
    /**
     * True once the back button or the page script has already reported "close", so dismiss must
     * not report it again.
     */
    private boolean payStatus = false;
    /**
     * Set on every finished page load and cleared by the back button and the bridge; when still
     * true at dismiss, the global pay order is queried once more.
     */
    private boolean isFirstPay = false;
    private ProgressBar pbProgress;

    public BKPayWebDialog(@NonNull Activity activity, String url) {
        super(activity, new DialogStyleBuilder(activity).getStyleId(activity, "BK_Transparent"));
        this.url = url;
    }

    private void hideProgress() {
        pbProgress.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reached when the dialog closes some other way after a page has loaded; with
        // GlobalConfig.payOrder null nothing is queried, and any exception is only printed.
        if (isFirstPay) {
            try {
                if (GlobalConfig.payOrder != null) {
                    PayManager.getInstance().newestPay(GlobalConfig.payOrder.getBillno(), GlobalConfig.payOrder, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without this, a dialog closed before any explicit close path would never tell the SDK
        // that payment ended.
        if (!payStatus) {
            SDKManager.getInstance().callForPay("close", false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it steps back in web history if there is any and
        // otherwise does nothing, so this key never closes the dialog.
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
    }
    @Override
    protected void initData() {
        titleRoot.setVisibility(View.VISIBLE);
        webView.addJavascriptInterface(new PayJsBridge(), "AndroidWebView");

        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // In landscape the root is held to half the screen width, e.g. a 2400 px wide screen gives
        // 1200 px; in portrait the layout's own width stays.
        if (ScreenUtils.isLandscape(getContext())) {
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.5f);
        }
        // The client and the JavaScript bridge are installed before loadUrl below, so the first
        // page load is already seen by them.
        webView.setWebViewClient(
            new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Any finished load, including later navigations inside the page, marks that a
                    // pay page was shown.
                    isFirstPay = true;
                    pbProgress.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // Older Android versions report errors through this overload and newer ones
                // through the next; both only hide the spinner and leave the web view visible.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    hideProgress();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    hideProgress();
                }

                // WebViewClient's default for this overload forwards the request's URL string to
                // the String overload below, so the scheme handling there runs on newer Android
                // versions too.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("shouldOverrideUrl", "url="+url);
                    // 非 http/https 链接交由系统或第三方应用处理
                    if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                        try {
                            if (url.startsWith("intent://")) {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                getContext().startActivity(intent);
                            } else {
                                // 其他 scheme 直接用 ACTION_VIEW 打开
                                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        } catch (URISyntaxException | ActivityNotFoundException e) {
                            // A malformed intent URL or no matching app is only printed; true is
                            // still returned, so the page stays where it was.
                            e.printStackTrace();
                        }
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        );
        // The back button does its own pay query and "close" report, then sets the flags before
        // dismiss so dismiss does neither again.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WebView点击支付按钮后，点击返回键支付状态
                try {
                    if (GlobalConfig.payOrder != null) {
                        PayManager.getInstance().newestPay(GlobalConfig.payOrder.getBillno(), GlobalConfig.payOrder, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SDKManager.getInstance().callForPay("close", false);
                isFirstPay = false;
                payStatus = true;
                dismiss();
            }
        });
        webView.loadUrl(url);
        titleView.setText(getStringRes("bk_pay_center"));
    }

    @Override
    protected void initView() {
        titleRoot = findView("act_web_title_root");
        rootLayout = findView("act_web_root");
        backButton = findView("act_web_back");
        titleView = findView("act_web_title");
        webView = findView("act_web_webv");
        pbProgress = findView("act_web_progress");
    }

    public class PayJsBridge {
        // 注意：由于是用AndroidWebView做的Android与JS交互,AndroidWebView首字母是大写
        @JavascriptInterface
        public void JavaScriptPayBack(String content) {
            Log.e("JavaScriptPayBack", "========");
            try {
                if (GlobalConfig.payOrder != null) {
                    PayManager.getInstance().newestPay(GlobalConfig.payOrder.getBillno(), GlobalConfig.payOrder, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            payStatus = true;
            SDKManager.getInstance().callForPay("close", false);
            isFirstPay = false;
            dismiss();
        }
    }
    @Override
    protected String getLayoutName() {
        return "bk_activity_pay_web";
    }
}
