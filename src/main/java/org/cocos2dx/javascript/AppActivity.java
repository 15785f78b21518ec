/*
 * Starts the app in a fixed order: meta-data reaches AppConfig first, then a placeholder view is
 * shown, then the SDK's initInterface runs, then SDKWrapper.init. The lifecycle callbacks from
 * onStart to onDestroy, and onNewIntent and onActivityResult, call super and then go to
 * SDKWrapper, which passes them to XKSDKClass. Permission results alone go straight to the SDK.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorretec.xkdmx.AppConfig;
import com.telvirio.TelviRio;
import com.telvirio.listener.BKListener;

/**
 * Launcher activity: hands the application meta-data to AppConfig, initialises the SDK and the
 * game's SDK wrapper, and forwards the activity lifecycle. The Cocos game view is not part of this
 * build; a plain view shows the app name.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // GET_META_DATA is needed, or info.metaData comes back null. AppConfig would then see
            // no keys and fall back to defaults, as AppConfigTest shows for an empty Bundle.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            AppConfig.setBundle(info.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up its own package should not fail; if it does, launch stops here rather
            // than going on with AppConfig unset.
            throw new IllegalStateException(e);
        }

        // One TextView filling the window, its text centered, stands in for a game view.
        FrameLayout root = new FrameLayout(this);
        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        name.setGravity(Gravity.CENTER);
        root.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // The listener only logs the outcome, and setup goes on without checking it.
        TelviRio.getInstance().initInterface(this, new BKListener() {
            @Override
            public void onSuccess(String resp) {
                Log.i(TAG, "initInterface onSuccess: " + resp);
            }

            @Override
            public void onFail(String resp) {
                Log.e(TAG, "initInterface onFail: " + resp);
            }
        });
        // Must come after setBundle and initInterface. Every forwarded lifecycle call uses the
        // sdkClass this creates, so a call before it would find sdkClass null.
        SDKWrapper.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKWrapper.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // XKSDKClass has no hook for this one; the SDK takes it directly
        TelviRio.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
