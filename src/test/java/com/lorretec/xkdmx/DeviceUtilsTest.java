/*
 * Runs DeviceUtils against a Robolectric activity, changing the shadowed settings, telephony
 * service, package info and window insets to steer each case. The package info is the live copy
 * the shadow package manager keeps, so edits to its signatures or versionName show up on the next
 * DeviceUtils call. JUnit makes a new test instance per method, so each test gets its own set-up
 * activity.
 */
package com.lorretec.xkdmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    /**
     * setup() creates, starts, resumes and shows the activity, attaching its window, which the
     * notch tests read.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the shadow's mutable PackageInfo, not a copy, so assigning to it changes what the
     * package manager reports.
     */
    private PackageInfo packageInfo() {
        return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
    }

    @Test
    public void isValidMacRules() {
        // Null and a 7-character string fail, 8 characters pass, and a normal colon MAC passes.
        // 02:00:00:00:00:00, the dash form shown and an all-zero string are rejected.
        assertFalse(DeviceUtils.isValidMac(null));
        assertFalse(DeviceUtils.isValidMac("1234567"));
        assertTrue(DeviceUtils.isValidMac("12345678"));
        assertTrue(DeviceUtils.isValidMac("AA:BB:CC:DD:EE:FF"));
        assertFalse(DeviceUtils.isValidMac("02:00:00:00:00:00"));
        assertFalse(DeviceUtils.isValidMac("12-00-00-00-34-56"));
        assertFalse(DeviceUtils.isValidMac("000000000000000"));
    }

    @Test
    public void deviceIdTakesTheFirstValidSourceInOrder() {
        // ANDROID_ID is set as the last fallback; with a valid IMEI present, the IMEI is returned
        // instead.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("356938035643809");
        assertEquals("356938035643809", DeviceUtils.getDeviceId(activity));

        // An invalid IMEI is passed over: a MAC address of this machine if it has a valid one, else ANDROID_ID.
        shadowOf(tm).setImei("000000000000000");
        // The expected id depends on the host machine's network, so the test works it out: the
        // WLAN MAC if valid, else the MAC from the interfaces, else ANDROID_ID.
        String mac = DeviceUtils.isValidMac(DeviceUtils.getWlanMac()) ? DeviceUtils.getWlanMac() : DeviceUtils.getMacFromInterfaces();
        assertEquals(DeviceUtils.isValidMac(mac) ? mac : "a1b2c3d4e5f60718", DeviceUtils.getDeviceId(activity));
    }

    @Test
    public void signatureMd5IsLowercaseHexOfTheFirstSigner() {
        // Two signers are given, and the expected digest is for the first only, as lowercase hex.
        packageInfo().signatures = new Signature[]{new Signature("308201a23082010ba003020102"), new Signature("3082ffff")};
        assertEquals("c6f92c03a407475e8970e7a32fbf310f", DeviceUtils.getSignatureMd5(activity));
    }

    @Test
    public void copyToClipboardReplacesThePrimaryClip() {
        // Copying twice leaves one item holding the second text, so each copy replaces the clip
        // instead of adding to it.
        DeviceUtils.copyToClipboard(activity, "first");
        DeviceUtils.copyToClipboard(activity, "order-42");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(1, cm.getPrimaryClip().getItemCount());
        assertEquals("order-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void versionCodeAndVersionNumber() {
        // Code 1 and name "1.0.0" come from the test manifest. "1.0.0" gives 100 and "1.2.3" gives
        // 123, while "1.2.3-beta" falls back to 0.
        assertEquals(1, DeviceUtils.getVersionCode(activity));
        assertEquals(100, DeviceUtils.getVersionNumber(activity)); // manifest "1.0.0"
        packageInfo().versionName = "1.2.3";
        assertEquals(123, DeviceUtils.getVersionNumber(activity));
        packageInfo().versionName = "1.2.3-beta";
        assertEquals(0, DeviceUtils.getVersionNumber(activity));
    }

    @Test
    public void notchHeightIsOneWithoutCutout() {
        // With no cutout the result is 1, not 0, both once the window is shown and while the
        // activity is only created.
        assertEquals(1, DeviceUtils.getNotchHeight(activity));
        // during an activity's creation, before its window is attached
        assertEquals(1, DeviceUtils.getNotchHeight(Robolectric.buildActivity(Activity.class).create().get()));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void notchHeightIsTheCutoutTopInDp() {
        // A notched screen: the window manager reports a 96 px cutout at the top (density 3).
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // A copy of the controller's current state gets the cutout and is fed back, so the view
        // root reports the new insets.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 96, 0, 0), null, new Rect(0, 0, 100, 96), null, null));
        root.getInsetsController().onStateChanged(state);
        // Idling the main looper delivers the inset change before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 96 px at density 3 is 96 / 3 = 32 dp.
        assertEquals(32, DeviceUtils.getNotchHeight(activity));
    }
}
