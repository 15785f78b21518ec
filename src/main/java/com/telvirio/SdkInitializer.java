/*
 * Runs the application-level setup in init2: reflection tweaks, tracking, app and device info,
 * network settings, the advertising ID and several plugin managers, then a remote config request.
 * The steps run in a fixed order on the calling thread, except the advertising ID lookup. That
 * lookup runs on its own thread and later writes adid and the shared network params. The instance
 * is a lazy singleton, and adid is its only state.
 */
package com.telvirio;

import android.app.Application;
import android.content.Context;

import com.telvirio.assistlib.utils.AppInfoUtils;
import com.telvirio.assistlib.utils.DeviceInfo;
import com.telvirio.baselib.network.download.DownloadManager;
import com.telvirio.baselib.network.NetworkCallback;
import com.telvirio.baselib.network.NetworkClient;
import com.telvirio.config.GlobalConfig;
import com.telvirio.core.ApiCallTracker;
import com.telvirio.plugin.manager.AdManager;
import com.telvirio.plugin.manager.HistoryManager;
import com.telvirio.plugin.manager.HttpManager;
import com.telvirio.plugin.manager.OtherLoginManager;
import com.telvirio.plugin.manager.SDKManager;
import com.telvirio.plugin.manager.tool.SDKType;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.ConfigBean;
import com.telvirio.protocol.param.BaseParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkInitializer {
    /**
     * Written by the lookup thread and read through getAdid, hence volatile. It stays "" when Play
     * services are unavailable or the lookup fails, and becomes null if the returned info has no
     * ID.
     */
    private volatile String adid = "";
    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that happen once across threads.
     */
    private static class SingletonHolder {
        public static final SdkInitializer instance = new SdkInitializer();
    }
    public static SdkInitializer getInstance() {
        return SdkInitializer.SingletonHolder.instance;
    }

    private void disableHiddenApiWarning() {
        try {
            // Looks up the one-String constructor of PackageParser$Package and makes it
            // accessible; any exception is printed and the second step still runs.
            Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Gets the current ActivityThread through its private static method and sets its
            // mHiddenApiWarningShown field to true; any failure is printed and init2 carries on.
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init2(Application context) {
        disableHiddenApiWarning();
        // Tracking is switched off before onAppCreate, so the app-creation call is made with
        // tracking already disabled.
        ApiCallTracker.setTrackingEnabled(false);
        ApiCallTracker.getInstance().onAppCreate(context);
        // Initialized before initNetwork, which reads the app id, key and agent from AppInfoUtils.
        AppInfoUtils.init(context);
        DeviceInfo.getInstance().init(context);
        initNetwork();
        // Starts a background lookup and returns at once, so adid may still be empty while the
        // later steps run. It runs after initNetwork, which makes the params that it fills.
        initAdvertisingId(context);
        HistoryManager.getInstance().init(context);

        DownloadManager.getInstance().init(context);
        OtherLoginManager.getInstance().init(context);
        AdManager.getInstance().init(context);
        // Issued last; the config reaches SDKManager only inside the callback, so init2 does not
        // wait for it.
        fetchConfig();
    }
    public String getAdid() {
        // Returns "" until the lookup thread has finished, so early callers may see no ID.
        return adid;
    }

    //拉取配置信息
    public void fetchConfig(){
        // Posts SDK_CONFIG with no params or extra data. Only a response whose code is 200 stores
        // its data in SDKManager; failures and other codes are dropped without retry.
        HttpManager.getInstance().postByRsa(SDKType.SDK_CONFIG, null,null, new NetworkCallback<BaseBean<ConfigBean>>() {
            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onResponse(BaseBean<ConfigBean> bean, String body) {
                if (bean.getCode() == 200) {
                    SDKManager.getInstance().setConfigBean(bean.getData());

                }
            }
        });
    }
    //初始化网络请求参数
    private void initNetwork() {
        // GlobalConfig.appId and the params both take AppInfoUtils.getAppId, so the two always
        // agree.
        GlobalConfig.appId = AppInfoUtils.getAppId();
        NetworkClient.getInstance().setAppKey(AppInfoUtils.getAppKey());
        NetworkClient.getInstance().setBaseUrl("https://sdk-api.example");
        // Creates the BaseParams object that initAdvertisingId later fetches by class and fills
        // with the ID.
        NetworkClient.getInstance().setParams(new BaseParams( AppInfoUtils.getAppId(), AppInfoUtils.getAgent()));


    }

    /**
     * 初始化过程中获取AdvertisingId
     **/
    private void initAdvertisingId(Context context) {
        try {
            GoogleApiAvailabilityLight googleAPI = GoogleApiAvailabilityLight.getInstance();
            // Any result other than SUCCESS starts no thread, so adid keeps "".
            if (googleAPI.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                // A new single-thread executor for each call; shutdown right after execute still
                // lets the queued lookup run, and then the thread ends.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            adid = adInfo.getId();
                            // AdManager gets the raw ID, which may be null, while the network
                            // params get "" in that case.
                            AdManager.getInstance().setAdid(context, adid);
                            NetworkClient.getInstance().getParams(BaseParams.class).setAdid(adid==null?"":adid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                executor.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
