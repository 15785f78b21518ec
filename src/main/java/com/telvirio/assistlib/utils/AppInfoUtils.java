/*
 * Holds key-value settings loaded as UTF-8 from the app's assets into one static Properties. init
 * must run before the getters; until it has, or when the file is missing or unreadable (the error
 * is logged, not thrown), every getter returns "". Each getter looks up one fixed key and trims
 * the value.
 */
package com.telvirio.assistlib.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's configured keys, read once from assets/dksdk.properties. A missing key reads as "".
 */
public class AppInfoUtils {
    private static final String TAG = "AppInfoUtils";
    private static final String FILE_NAME = "dksdk.properties";
    private static final Properties properties = new Properties();

    private AppInfoUtils() {
    }

    public static void init(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME);
             InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Loading again adds to or overwrites the keys already held; nothing is cleared first.
            properties.load(reader);
        } catch (Exception e) {
            Log.e(TAG, "cannot read assets/" + FILE_NAME, e);
        }
    }

    private static String get(String key) {
        // With the "" default, callers test with isEmpty instead of null; a stored value of "abc
        // " comes back as "abc".
        return properties.getProperty(key, "").trim();
    }

    public static String getAppId() {
        return get("app_id");
    }

    public static String getAppKey() {
        return get("app_key");
    }

    public static String getAgent() {
        return get("agent");
    }

    public static String getChannel() {
        return get("channel");
    }

    public static String getSignKey() {
        return get("sign_key");
    }

    public static String getTaAppId() {
        return get("ta_app_id");
    }

    public static String getTaServerUrl() {
        return get("ta_server_url");
    }

    public static String getAfDevKey() {
        return get("af_dev_key");
    }

    public static String getNaverClientId() {
        return get("naver_client_id");
    }

    public static String getNaverClientSecret() {
        return get("naver_client_secret");
    }

    public static String getNaverClientName() {
        return get("naver_client_name");
    }
}
