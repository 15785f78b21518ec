package com.telvirio.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView of the SDK's web dialogs: the pages need JavaScript (the dialogs add JS bridges) and DOM
 * storage.
 */
public class BKWebView extends WebView {

    public BKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
