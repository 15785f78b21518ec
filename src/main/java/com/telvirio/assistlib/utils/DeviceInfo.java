/*
 * Gathers device and app details into one singleton for request parameters and pushes them to
 * registered ParamsUpdater callbacks. init fills the fields from display metrics, Build, system
 * properties, the package manager and network interfaces, then calls each updater in the order it
 * was added; until then the getters return "" or false. The updater list is a
 * CopyOnWriteArrayList, so adding while init iterates raises no concurrent-modification error. The
 * device id is ANDROID_ID when there is one, otherwise a random id kept in private
 * SharedPreferences so it stays the same across launches.
 */
package com.telvirio.assistlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.telvirio.device.callback.ParamsUpdater;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Device fingerprint for the request params. Values are read once in init(Context); every
 * registered ParamsUpdater is then handed this instance. Values that need a permission the SDK
 * does not ask for (IMEI, IMSI, serial) stay "".
 */
public class DeviceInfo {
    private static final String PREFS_NAME = "bk_device_info";
    private static final String KEY_UDID = "udid";

    private final List<ParamsUpdater> updaters = new CopyOnWriteArrayList<>();

    private String screen = "";
    private String imei = "";
    private String serial = "";
    private String udid = "";
    private boolean crack = false;
    private String imsi = "";
    private String systemInfo = "";
    private String sysVersion = "";
    private String isSimulator = "";
    private String mac = "";
    private String model = "";
    private String ua = "";
    private String pkVersion = "";
    private String apkName = "";

    private static class SingletonHolder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }

    public static DeviceInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DeviceInfo() {
    }

    public void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // Width by height in pixels as reported at init time, e.g. "1080x2340"; it follows the
        // orientation current at that moment.
        screen = dm.widthPixels + "x" + dm.heightPixels;
        udid = readUdid(app);
        crack = isRooted();
        // Example: release "13" on API level 33 gives "Android 13 (API 33)".
        systemInfo = "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
        sysVersion = nonNull(Build.VERSION.RELEASE);
        // Stored as the text "true" or "false".
        isSimulator = String.valueOf(DeviceUtils.getInstance().isEmulator(app));
        mac = readMac();
        model = nonNull(Build.MODEL);
        ua = nonNull(System.getProperty("http.agent"));
        apkName = app.getPackageName();
        try {
            // Flag 0 asks for no extra details; a failed lookup leaves the version empty instead
            // of aborting init.
            PackageInfo info = app.getPackageManager().getPackageInfo(apkName, 0);
            pkVersion = nonNull(info.versionName);
        } catch (Exception e) {
            pkVersion = "";
        }
        // Runs after every field is set, so updaters see a full snapshot; calling init again
        // notifies all of them again.
        for (ParamsUpdater updater : updaters) {
            updater.update(this);
        }
    }

    /**
     * Keeps the updater; it is called on every init and, when callNow is true, at once.
     */
    public void addUpdater(ParamsUpdater updater, boolean callNow) {
        // Duplicates are not filtered, so adding the same updater twice makes it run twice on each
        // init.
        updaters.add(updater);
        if (callNow) {
            // Before init has run, this hands over the empty defaults.
            updater.update(this);
        }
    }

    // ANDROID_ID, or a UUID generated once and kept in SharedPreferences when it is empty
    private static String readUdid(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        // An empty or unreadable ANDROID_ID falls through to the stored fallback id.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        id = sp.getString(KEY_UDID, "");
        if (TextUtils.isEmpty(id)) {
            // A 32-character hex string: the 36-character UUID text without its four hyphens.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_UDID, id).apply();
        }
        return id;
    }

    private static boolean isRooted() {
        String tags = Build.TAGS;
        // A build signed with test keys counts as rooted without looking for su files.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
                "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};
        for (String path : paths) {
            // Any one of the listed paths existing is enough.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    // Hardware address of wlan0; newer Android versions hide it, which gives "".
    private static String readMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any case, is read, and the first match
                // decides the result.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) continue;
                byte[] bytes = ni.getHardwareAddress();
                if (bytes == null || bytes.length == 0) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte becomes two lowercase hex digits, e.g. bytes 0x02 and 0xA1 give
                    // "02:a1".
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public String getScreen() {
        return screen;
    }

    public String getImei() {
        return imei;
    }

    public String getSerial() {
        return serial;
    }

    public String getUdid() {
        return udid;
    }

    public boolean isCrack() {
        return crack;
    }

    public String getImsi() {
        return imsi;
    }

    public String getSystemInfo() {
        return systemInfo;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public String getIsSimulator() {
        return isSimulator;
    }

    public String getMac() {
        return mac;
    }

    public String getModel() {
        return model;
    }

    public String getUa() {
        return ua;
    }

    public String getPkVersion() {
        return pkVersion;
    }

    public String getApkName() {
        return apkName;
    }
}
