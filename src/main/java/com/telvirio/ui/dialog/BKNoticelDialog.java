/*
 * Shows the login announcements in a dialog that cannot be cancelled. Each notice becomes a radio
 * tab, and checking a tab loads that notice's page, sets the title and shows its title image from
 * a saved file or from its URL. addNoticeTabs maps each button's view id to its notice index in
 * buttonIndexMap, and the check listener reads that map to find the notice. Page script can call
 * BrowserBridge, registered as "android", to open a link in an external browser or in a WebDialog.
 */
package com.telvirio.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.telvirio.TelviRio;
import com.telvirio.baselib.network.download.DownloadManager;
import com.telvirio.baseui.ui.base.BaseDialog;
import com.telvirio.baseui.ui.base.DialogConfig;
import com.telvirio.common.utils.ImageLoader;
import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.common.utils.ScreenUtils;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.protocol.bean.LoginBean;
import com.telvirio.ui.view.BKWebView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BKNoticelDialog extends BaseDialog implements View.OnClickListener {
    //公告
    private ImageView backButton;
    private ImageView titleBg;
    private TextView titleView;
    private RadioGroup tabGroup;
    private BKWebView webView;
    /**
     * Read once from the login result; tab order and every index in buttonIndexMap point into this
     * list.
     */
    private List<LoginBean.NoticeInfo> notices;
    /**
     * Tab RadioButton view id to notice position; filled by addNoticeTabs, read by the check
     * listener.
     */
    private Map<Integer, Integer> buttonIndexMap;
    /**
     * The check listener casts this to Activity for DownloadManager, so the dialog must be built
     * with an Activity or the cast throws ClassCastException.
     */
    private Context context;

    public BKNoticelDialog(@NonNull Context context) {
        // Fractions given to DialogConfig depend on orientation: 0.8 and 0.6 in landscape, 0.7 and
        // 0.8 in portrait.
        super(context, new DialogConfig(context, ScreenUtils.isLandscape(context) ? 0.8f : 0.7f, ScreenUtils.isLandscape(context) ? 0.6f : 0.8f,
                "BK_Grey"));
        this.context = context;
        buttonIndexMap = new HashMap<>();
        notices = SDKManager.getInstance().getLoginBean().getAnnouncement();
    }

    @Override
    protected String getLayoutName() {
        return "bk_dialog_notice";
    }

    @Override
    protected void initWindow() {
        // With cancel disabled here and the back key swallowed in onKeyDown, the back image is the
        // only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Checking the first tab fires the listener set in initView and loads notice 0, so the tabs
     * must already exist; child 0 is always a RadioButton because each tab is added before its
     * divider.
     */
    @Override
    protected void initData() {
        ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
        //添加页面监听和设置字体
        webView.addJavascriptInterface(new BrowserBridge(), "android");
        webView.getSettings().setDefaultFontSize(20);
        // Every override only calls super, so behaviour is the default client's, under which links
        // load inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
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
        backButton = findView("dia_notice_back");
        titleBg = findView("dia_notice_title_bg");
        titleView = findView("dia_notice_title");
        tabGroup = findView("dia_notice_rg_root");
        webView = findView("dia_notice_webv");
        backButton.setOnClickListener(this);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Looks up the checked button's notice index in buttonIndexMap and uses that
                // notice for the page, the title and the header image.
                if (notices.size() >= buttonIndexMap.get(checkedId)) {
                    webView.loadUrl(notices.get(buttonIndexMap.get(checkedId)).getAcurl());
                    titleView.setText(notices.get(buttonIndexMap.get(checkedId)).getTitle());
                    if (!TextUtils.isEmpty(notices.get(buttonIndexMap.get(checkedId)).getTitle_img())) {
                        // If the image URL is already saved, it is loaded from disk; otherwise it
                        // loads straight from the URL while DefaultDownl saves it, with no
                        // listener.
                        DownloadManager.getInstance().hasDownlFile((Activity) context, notices.get(buttonIndexMap.get(checkedId)).getTitle_img(),
                                new DownloadManager.HasFileListener() {
                                    @Override
                                    public void exist(String savePath) {
                                        ImageLoader.loadFile(titleBg, new File(savePath));
                                    }

                                    @Override
                                    public void unExist() {
                                        ImageLoader.loadUrl(titleBg, notices.get(buttonIndexMap.get(checkedId)).getTitle_img());
                                        DownloadManager.getInstance().DefaultDownl((Activity) context,
                                                notices.get(buttonIndexMap.get(checkedId)).getTitle_img(), null);
                                    }
                                });
                    } else {
                        // Nothing in this class sets the colour back, so the title stays black on
                        // later tabs.
                        titleView.setTextColor(Color.BLACK);
                    }
                }
            }
        });
        addNoticeTabs();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == getViewId("dia_notice_back")) {
            dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Landscape tabs share the row by weight; portrait tabs are 40dp tall. With 3 notices,
     * landscape gives tab, divider, tab, divider, tab (5 children), and portrait adds a divider
     * after every tab (6 children).
     */
    private void addNoticeTabs() {
        boolean isLand = ScreenUtils.isLandscape(getContext());
        int noticeCount = notices.size();
        int divideSize = ScreenUtils.dp2px(getContext(), 0.7f);
        LinearLayout.LayoutParams tabParams;
        ViewGroup.LayoutParams divideParams;
        RadioButton tabButton;
        View divideView;
        for (int i = 0; i < noticeCount; i++) {
            //button
            tabParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    isLand ? ViewGroup.LayoutParams.MATCH_PARENT : ScreenUtils.dp2px
                            (getContext(), 40));
            if (isLand) tabParams.weight = 1;
            tabButton = new RadioButton(getContext());
            tabButton.setLayoutParams(tabParams);
            tabButton.setGravity(Gravity.CENTER);
            tabButton.setTextColor(ContextCompat.getColorStateList(getContext(),
                    ResourceUtils.getColorId(getContext(), "bk_notice_text")));
            tabButton.setButtonDrawable(null);
            tabButton.setTextSize(13);
            tabButton.setText(notices.get(i).getTitle());
            // In landscape with several tabs, the first tab uses the lb selector, the last the rb
            // selector and the others the plain one; a single landscape tab gets
            // bk_bg_blue_lb_rb_rd8; every portrait tab uses the plain selector.
            tabButton.setBackground(isLand ? noticeCount > 1 ? ResourceUtils.getDrawable(getContext(),
                    i == 0 ? "bk_bg_notice_lb_selector" : i == noticeCount - 1 ? "bk_bg_notice_rb_selector" : "bk_bg_notice_selector") :
                    ResourceUtils.getDrawable(getContext(), "bk_bg_blue_lb_rb_rd8") : ResourceUtils.getDrawable
                    (getContext(), "bk_bg_notice_selector"));
            tabGroup.addView(tabButton);

            //divide
            if (!isLand || noticeCount > 1 && i != noticeCount - 1) {
                divideParams = new ViewGroup.LayoutParams(isLand ? divideSize :
                        ViewGroup.LayoutParams.MATCH_PARENT, isLand ?
                        ViewGroup.LayoutParams.MATCH_PARENT : divideSize);
                divideView = new View(getContext());
                divideView.setBackgroundColor(getContext().getColor(ResourceUtils.getColorId(getContext(), "bk_grey_e1dfdf")));
                divideView.setLayoutParams(divideParams);
                tabGroup.addView(divideView);
            }

            //save index
            buttonIndexMap.put(tabButton.getId(), i);
        }
    }

    public class BrowserBridge {
        @JavascriptInterface
        public void toBrowser(String url, String type) {
            Log.e("BKNoticelDialog", "toBrowser  type=" + type + "   ,url=" + url);
            if (TextUtils.isEmpty(url)) return;
            if ("1".equals(type)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With component and selector cleared, the intent is resolved only by its action,
                // category and data.
                intent.setComponent(null);
                intent.setSelector(null);
                getContext().startActivity(intent);
            } else
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        new WebDialog(TelviRio.getInstance().getActivity(), url).show();
                    }
                });
        }

    }
}
