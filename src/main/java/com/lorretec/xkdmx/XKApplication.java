/*
 * Application subclass that runs DoKiApplication's startup, then passes false to TelviRio's
 * openLog.
 */
package com.lorretec.xkdmx;

import com.telvirio.DoKiApplication;
import com.telvirio.TelviRio;

public class XKApplication extends DoKiApplication {
    private String tag="XKApplication";
    @Override
    public void onCreate() {
        super.onCreate();
        TelviRio.getInstance().openLog(false);//SDK日志打印开关
    }
}
