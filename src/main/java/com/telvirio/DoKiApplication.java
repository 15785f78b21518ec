package com.telvirio;

import android.app.Application;

/**
 * Application base the game app must extend: its onCreate sets up the SDK (SdkInitializer.init2),
 * which the SDK's call checks require before any other call.
 */
public class DoKiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.getInstance().init2(this);
    }
}
