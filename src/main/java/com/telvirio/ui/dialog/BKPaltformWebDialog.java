/*
 * Shows a platform web page in a translucent dialog, loading the given URL with its query replaced
 * by device, account, app and time parameters plus a sign over them. The page talks back through
 * PlatformJsInterface. Its file chooser requests are answered with a gallery image picked through
 * the owning Activity. Because the pick and the permission request run on that Activity, its host
 * must forward onActivityResult and onPermissionResult here. The exit row asks the SDK to exit and
 * then ends the process.
 */
package com.telvirio.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telvirio.assistlib.utils.AppInfoUtils;
import com.telvirio.assistlib.utils.DeviceInfo;
import com.telvirio.assistlib.utils.PermissionUtils;
import com.telvirio.baseui.ui.base.BaseDialog;
import com.telvirio.baseui.ui.base.DialogStyleBuilder;
import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.common.utils.ScreenUtils;
import com.telvirio.config.GlobalConfig;
import com.telvirio.crypto.digest.SignUtils;
import com.telvirio.listener.BKListener;
import com.telvirio.listener.PlatformJsInterface;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.ui.view.BKWebView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BKPaltformWebDialog extends BaseDialog {

    /**
     * Starts the image pick and the permission request and is handed to sdkExit; results come back
     * through the two public forwarding methods.
     */
    private Activity activity;
    private BKWebView webView;
    private ProgressBar progressBar;
    private LinearLayout rootLayout, returnLayout, exitLayout;
    /**
     * Base address; buildUrl drops any query it carries.
     */
    private String url = "";
    /**
     * Matched in onActivityResult so that other forwarded results are ignored.
     */
    private int pickRequestCode = 1009;
    private PermissionUtils permissionHelper;
    /**
     * Millisecond time of the last accepted chooser request, used to refuse repeats within one
     * second.
     */
    private long lastPickTime = 0;
    // file chooser callbacks waiting for the picked image (onActivityResult)
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadCallback;

    public BKPaltformWebDialog(@NonNull Activity context, String url) {
        super(context, new DialogStyleBuilder(context).getStyleId(context,
                "BK_Transparent"));
        this.url = url;
        this.activity = context;
    }

    @Override
    protected String getLayoutName() {
        return "bk_activity_platform_web";
    }

    @Override
    protected void initWindow() {

    }

    @Override
    protected void onStart() {
        Log.e("BKPaltformWebDialog", "onStart");
        super.onStart();
    }

    @Override
    public void onContentChanged() {

    }

    /**
     * The clients are set before loadUrl so that the first load already hides the progress bar on
     * finish or error.
     */
    @Override
    protected void initData() {
        webView.addJavascriptInterface(new PlatformJsInterface(this,
                webView), "android");
        getWindow().getDecorView().setBackgroundColor(getContext().getColor(ResourceUtils.getColorId
                (getContext(), "bk_transparent_background")));
        // mutate gives this decor background its own state, so alpha 178 (about 70% of 255) does
        // not alter other users of the drawable.
        getWindow().getDecorView().getBackground().mutate().setAlpha(178);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        // On wide screens the root is narrowed to 45% of the screen width, e.g. 2400px gives
        // 1080px; otherwise the layout width stands.
        if (ScreenUtils.isWideScreen(getContext())) {
            layoutParams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.45f);
        }

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap
                    favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both error callbacks also hide the bar, so a failed load does not leave it
                // showing.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("BKPaltformWebDialog", "i=" + errorCode + "  s=" + description + "  s1=" +
                        "" + failingUrl);
                hideProgress();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("BKPaltformWebDialog", "webView===");
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true takes charge of valueCallback, which must then be answered exactly
            // once: with null for a repeat, or later by onActivityResult or the permission
            // failure.
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                Log.e("BKPaltformWebDialog", "onShowFileChooser=" +
                        valueCallback.toString());
                //1秒内重复调用直接返回空结果
                if (System.currentTimeMillis() - lastPickTime < 1000L) {
                    valueCallback.onReceiveValue(null);
                    return true;
                } else {
                    lastPickTime = System.currentTimeMillis();
                }
                pickImage(valueCallback, null);
                return true;
            }

        });

        String webPageUrl = buildUrl(url);
        webView.loadUrl(webPageUrl);
        // Only the part before '?' is logged, which keeps token and sign out of the log.
        Log.d("BKPaltformWebDialog", "url-" + stripQuery(webPageUrl));
    }

    //按key排序拼接参数值，再拼接密钥后签名
    private String signParams(Map<String, String> params) {
        StringBuffer stringBuffer = new StringBuffer();
        Object[] keys = params.keySet().toArray();
        // Keys sort in String natural order, so sdkVersion comes before source and udid before
        // uid.
        Arrays.sort(keys);
        for (Object key : keys) {
            // Only values are joined, with no separators, and a null adds nothing: {a=1, b=null,
            // c=3} gives "13", and then the sign key is appended.
            stringBuffer.append(params.get(key) == null ? "" :
                    params.get(key));
        }
        stringBuffer.append(AppInfoUtils.getSignKey());
        return SignUtils.sign(stringBuffer.toString());
    }

    @Override
    protected void initView() {
        FrameLayout titleLayout = findView
                ("act_web_title_root");
        rootLayout = findView
                ("act_platform_root");
        LinearLayout webLayout = findView
                ("act_web_root");
        returnLayout = findView
                ("act_return_ll");
        exitLayout = findView
                ("act_exit_ll");
        TextView backTextView = findView("act_web_back");
        TextView titleTextView = findView
                ("act_web_title");
        webView = findView("act_web_webv");
        progressBar = findView
                ("act_web_progress");
        {
            returnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            exitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On success the dialog closes and System.exit(0) ends the whole process;
                    // onFail is empty, so after a failed exit the dialog stays open.
                    SDKManager.getInstance().sdkExit(activity,
                            new BKListener() {

                                @Override
                                public void onFail(final String status) {
                                }

                                @Override
                                public void onSuccess(final String status) {
                                    dismiss();
                                    System.exit(0);
                                }
                            });
                }
            });
        }
    }

    private String buildUrl(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("udid", DeviceInfo.getInstance().getUdid());
        map.put("uid", SDKManager.getInstance().getLoginBean().getUid());
        map.put("device", "android");
        map.put("source", "android");
        // GlobalConfig.appId is used when non-empty; null or empty falls back to
        // AppInfoUtils.getAppId().
        map.put("appid", TextUtils.isEmpty(GlobalConfig.appId) ? AppInfoUtils.getAppId() : GlobalConfig.appId);
        map.put("channel", AppInfoUtils.getChannel());
        // Whole seconds: 12345678 ms gives "12345".
        map.put("time", String.valueOf(System.currentTimeMillis() /
                1000L));
        map.put("token", SDKManager.getInstance().getLoginBean().getGametoken());
        map.put("package", getContext().getPackageName());
        map.put("sdkVersion", "1.0.8");
        // Locale en_US gives "en-us"; an empty country leaves "en-".
        map.put("lang", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry().toLowerCase());
        // The argument is evaluated before put, so the sign covers the other eleven values but not
        // itself.
        map.put("sign", signParams(map));
        String glue;
        StringBuilder stringBuilder = new StringBuilder
                (stripQuery(url));
        int i = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The first entry opens the query with '?' and every later one uses '&'.
            glue = i == 0 ? "?" : "&";
            stringBuilder.append(glue);
            stringBuilder.append(entry.getKey());
            stringBuilder.append("=");
            stringBuilder.append(entry.getValue());
            i++;

        }
        return stringBuilder.toString();
    }

    private String stripQuery(String url) {
        // Cuts at the first '?', e.g. "a/b?c=1" gives "a/b"; a url with no '?' is returned as is.
        return url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void pickImage(final ValueCallback<Uri[]> filePathCallback,
                           final ValueCallback<Uri> uploadCallback) {
        Log.e("BKPaltformWebDialog", "selectPic");
        this.filePathCallback = filePathCallback;
        this.uploadCallback = uploadCallback;
        if (PermissionUtils.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.e("BKPaltformWebDialog", "permissionIsGranted");
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            activity.startActivityForResult(intent, pickRequestCode);
        } else {
            // The helper is kept so that onPermissionResult can pass it the system result; a
            // denial answers the page with null at once.
            permissionHelper = new PermissionUtils.PermissionRequestBuilder().addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .with(activity).setCallback(new PermissionUtils.PermissionCallback() {
                @Override
                public void onFail(List<String> permissions) {
                    Log.e("BKPaltformWebDialog", "onFail");
                    filePathCallback.onReceiveValue(null);
                }

                @Override
                public void onSuccess() {
                    Log.e("BKPaltformWebDialog", "onSuccess");
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    activity.startActivityForResult(intent, pickRequestCode);
                }
            }).build();

            permissionHelper.request();
        }
    }

    /**
     * permissionHelper stays null until a permission request has been built, and until then this
     * does nothing.
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // The picked image (or null when the pick was cancelled) goes to the page's file chooser.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pickRequestCode) {
            return;
        }
        // A cancelled pick or missing data both become null, which the chooser callback receives
        // as no selection.
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uri);
        }
        // Clearing both stops a later result from reaching a callback that was already answered.
        filePathCallback = null;
        uploadCallback = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps back through page history and dismisses only when there is none;
            // either way the key is consumed.
            if (webView.canGoBack()) webView.goBack();
            else dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
