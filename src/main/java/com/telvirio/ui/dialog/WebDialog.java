/*
 * Shows a web page from a given URL inside a dialog, with a progress bar that is hidden once the
 * page finishes or fails to load. The back key steps back through the page history and falls back
 * to the dialog's default handling when there is nothing to go back to. When jsEnabled is true,
 * the root becomes translucent and the page gets a JsBridge named "android". Through that bridge,
 * page script can close the dialog or open a link either in an external app or in a new WebDialog.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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

import com.telvirio.TelviRio;
import com.telvirio.baseui.ui.base.BaseDialog;
import com.telvirio.baseui.ui.base.DialogStyleBuilder;
import com.telvirio.ui.view.BKWebView;

public class WebDialog extends BaseDialog {

    private BKWebView webView;
    private ProgressBar progressBar;
    private LinearLayout rootLayout;

    private String url;
    private boolean jsEnabled = false;

    public WebDialog(@NonNull Activity activity, String url) {
        super(activity, new DialogStyleBuilder(activity).getStyleId(activity, "BK_Transparent"));
        jsEnabled = false;
        this.url = url;
    }

    @Override
    protected void initDialog() {

    }

    @Override
    protected void initData() {
        if (jsEnabled) {
            // An alpha of 178 out of 255 is about 70% opacity; mutate gives this drawable its own
            // state, so other views sharing the drawable keep their alpha.
            rootLayout.getBackground().mutate().setAlpha(178);
            // Fully transparent, so the translucent root shows through the page.
            webView.setBackgroundColor(Color.TRANSPARENT);
            // The bridge keeps this dialog and the web view, so script calls can act on them.
            webView.addJavascriptInterface(new JsBridge(this, webView), "android");
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is only ever hidden here and in hideProgress, never shown again
                // for later pages.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        // Loading starts only after the client is set, so the first page's finish and error
        // callbacks reach it.
        webView.loadUrl(url);
    }


    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        FrameLayout titleRootLayout = findView("act_web_title_root");

        rootLayout = findView("act_web_root");
        TextView backView = findView("act_web_back");
        TextView titleView = findView("act_web_title");
        webView = findView("act_web_webv");
        progressBar = findView("act_web_progress");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no history to go back to, the key goes to the dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getLayoutName() {
        return "bk_activity_web";
    }


    public class JsBridge {
        private Dialog dialog;
        private WebView webView;
        private Handler handler;

        public JsBridge(Dialog dialog, WebView webView) {
            this.dialog = dialog;
            this.webView = webView;
            // Methods marked @JavascriptInterface are called on a WebView background thread, so
            // dialog and view work is posted to the main looper.
            handler = new Handler(Looper.getMainLooper());
        }

        @JavascriptInterface
        public void closePopup() {
            if (dialog != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        }

        @JavascriptInterface
        public void goBrowser(final String url, String openType) {
            // A null or empty URL is ignored.
            if (TextUtils.isEmpty(url)) return;
            // An openType of "1" hands the URL to an external app; any other value, null included,
            // opens it in a new WebDialog.
            if ("1".equals(openType)) {
                webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The new dialog is built on the activity returned by
                        // TelviRio.getInstance(), not on this dialog's context.
                        new WebDialog(TelviRio.getInstance().getActivity(), url).show();
                    }
                });
            }
        }
    }
}
