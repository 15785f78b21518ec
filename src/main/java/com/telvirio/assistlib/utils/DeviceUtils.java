/*
 * Singleton holding a heuristic emulator check that compares Build fields with names used by
 * emulator images. Each field is lowercased and null is read as "", so the tests ignore case and
 * never meet null. The context parameter is not used by the check.
 */
package com.telvirio.assistlib.utils;

import android.content.Context;
import android.os.Build;

/**
 * The SDK's device checks (distinct from the app's com.lorretec.xkdmx.DeviceUtils).
 */
public class DeviceUtils {

    private static class SingletonHolder {
        private static final DeviceUtils INSTANCE = new DeviceUtils();
    }

    public static DeviceUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DeviceUtils() {
    }

    /**
     * True when the Build fields name an emulator image (AOSP emulator, Genymotion, VirtualBox).
     */
    public boolean isEmulator(Context context) {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // Any single match returns true; brand and device must both start with "generic", so brand
        // "generic_x86" with device "generic_x86" matches while a generic brand alone does not.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("google_sdk")
                || product.equals("sdk")
                || product.startsWith("sdk_")
                || product.contains("vbox86p")
                || product.contains("emulator")
                || product.contains("simulator")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86");
    }

    private static String lower(String value) {
        // Lowercases with the default locale's rules.
        return value == null ? "" : value.toLowerCase();
    }
}
