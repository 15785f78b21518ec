/*
 * Shows an update prompt built from an UpdateBean: its title, a web page loaded from its update
 * content URL, and a button that opens its version URL through an ACTION_VIEW intent. initView
 * binds the controls and sends their clicks to onClick, and initData fills them from the bean. The
 * back key and outside taps do not close the dialog. The back image and the later button dismiss
 * it, and they are visible only when the update type is 2.
 */
package com.telvirio.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.baseui.ui.base.BaseDialog;
import com.telvirio.baseui.ui.base.DialogConfig;
import com.telvirio.common.utils.ScreenUtils;
import com.telvirio.protocol.bean.UpdateBean;
import com.telvirio.ui.view.BKWebView;

public class BKUpdatelDialog extends BaseDialog implements View.OnClickListener {

    private ImageView backView;
    private TextView titleView;
    private Button laterButton;
    private Button nowButton;
    private BKWebView webView;

    private UpdateBean updateBean;

    public BKUpdatelDialog(@NonNull Context context, UpdateBean updateBean) {
        // The two fractions passed to DialogConfig are 0.8 and 0.6 in portrait and 0.5 and 0.8
        // otherwise.
        super(context, new DialogConfig(context, ScreenUtils.isPortrait(context) ? 0.8f : 0.5f, ScreenUtils.isPortrait(context) ? 0.6f : 0.8f));
        this.updateBean = updateBean;
    }

    @Override
    public void onClick(View v) {
        // IDs are resolved from resource names on each click, and the back image and later button
        // share the dismiss path.
        if (v.getId() == getViewId("dia_update_later") || v.getId() == getViewId("dia_update_back")) {
            dismiss();
        } else if (v.getId() == getViewId("dia_update_now")) {
            // Starting the update leaves this dialog open, and with a null bean the tap does
            // nothing.
            if (updateBean != null) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateBean.getVersionurl())));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key before the default handling can close the
            // dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initDialog() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initData() {
        // The font size is applied on every call, even when the bean is null and no page is
        // loaded.
        webView.getSettings().setDefaultFontSize(20);
        if (updateBean != null) {
            titleView.setText(updateBean.getTitle());
            // With update type 2, both dismiss controls are shown; with any other type both are
            // hidden, leaving only the update button.
            boolean force = updateBean.getUpdatetype() == 2;
            webView.loadUrl(updateBean.getUpdatecontent());
            backView.setVisibility(force ? View.VISIBLE : View.GONE);
            laterButton.setVisibility(force ? View.VISIBLE : View.GONE);
        }
        // Each override here only forwards to WebViewClient's own implementation, so pages load
        // with the default behaviour.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    @Override
    protected void initView() {
        backView = findView("dia_update_back");
        titleView = findView("dia_update_title");
        laterButton = findView("dia_update_later");
        nowButton = findView("dia_update_now");
        webView = findView("dia_update_webv");

        backView.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        nowButton.setOnClickListener(this);
    }

    @Override
    protected String getLayoutName() {
        return "bk_dialog_update";
    }
}
