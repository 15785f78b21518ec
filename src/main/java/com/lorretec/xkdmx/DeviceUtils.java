/*
 * Static helpers for device and package facts: clipboard copy, an MD5 of the app's first signing
 * certificate, a device identifier, notch height and version numbers. getDeviceId walks a fixed
 * sequence of sources (IMEI, wlan0 MAC, a scan of all interfaces, a shell read of the wlan0
 * address file, the Wi-Fi manager MAC, then ANDROID_ID) and returns the first candidate that
 * passes isValidMac. The lookups catch their own exceptions and return null or a partial value, so
 * a failed source just moves the walk on. Hex formatting is shared through toHex and
 * bytesToColonHex.
 */
package com.lorretec.xkdmx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

/**
 * 设备相关工具类
 */
public class DeviceUtils {

    /**
     * 复制字符串到剪贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);//设置剪切板内容为参数
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * 获取签名MD5值
     */
    public static String getSignatureMd5(Context context) {
        // Takes the first certificate reported for this app's own package; md5Hex and toHex render
        // its encoded bytes as 32 lowercase hex digits.
        Signature[] signatures = getSignatures(context, context.getPackageName());
        return md5Hex(signatures[0].toByteArray());
    }

    /**
     * 设备ID获取优先级
     * 1.IMEI
     * 2.mac地址
     * 3.Settings.Secure.ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        @SuppressLint("HardwareIds") String deviceId = null;
        // Index i selects one source per pass. Indices 2, 6, 7, 8 and 10 fetch nothing new, so
        // deviceId keeps the previous value and isValidMac rejects it again. Case 1 falls into
        // case 2's break, which has the same effect as a break of its own. After index 10 the loop
        // ends and null is returned.
        for (int i = 0; i < 11; i++) {
            switch (i) {
                case 0://先尝试IMEI
                    deviceId = getImei(context);
                    break;
                case 1://wlan0的mac地址
                    deviceId = getWlanMac();
                case 2://跳过
                    break;
                case 3://获取网络接口列表内的mac地址筛选
                    deviceId = getMacFromInterfaces();
                    break;
                case 4://执行shell命令cat /sys/class/net/wlan0/address来查找MAC地址
                    deviceId = getMacViaShell();
                    break;
                case 5://getSystemService(Context.WIFI_SERVICE).getConnectionInfo().getMacAddress()
                    deviceId = getWifiMac(context);
                    break;
                case 6://跳过
                case 7:
                case 8:
                    break;
                case 9://Settings.Secure.ANDROID_ID
                    deviceId = getAndroidId(context);
                    break;
                case 10://结束
                    break;
                default:
                    return null;
            }
            // Every source goes through the MAC check, IMEI and ANDROID_ID included. A value
            // passes only if it has at least 8 characters and, with colons and hyphens stripped,
            // contains no run of six zeros.
            if (isValidMac(deviceId)) {
                return deviceId;
            }
        }
        return null;
    }

    /**
     * 获取imei
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and up use getImei and older levels use getDeviceId. A missing permission or
            // telephony service ends in the catch, which returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0+
                return tm.getImei();
            } else {
                return tm.getDeviceId();
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取AndroidId
     */
    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取Wifi mac地址
     */
    private static String getWifiMac(Context context) {
        try {
            // Without ACCESS_WIFI_STATE the Wi-Fi manager is never queried and null comes back.
            if (isWifiStatePermitted(context)) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return wifiInfo.getMacAddress();
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 获取wlan0的mac地址
     */
    public static String getWlanMac() {
        try {
            // getByName returns null when no wlan0 exists. The resulting NullPointerException,
            // like one from a null hardware address, is caught and gives null.
            NetworkInterface intf = NetworkInterface.getByName("wlan0");
            byte[] mac = intf.getHardwareAddress();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }
                // Masking turns a signed byte into 0–255, and a single hex digit gets a leading
                // zero, so 0x0A becomes "0a". After upper-casing, the result looks like
                // "0A:1B:2C:3D:4E:5F".
                int b = mac[i] & 0xFF;
                String hs = Integer.toHexString(b);
                if (hs.length() == 1) {
                    sb.append('0');
                }
                sb.append(hs);
            }
            return sb.toString().toUpperCase();
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 遍历网络接口列表，获取合适的mac地址
     */
    public static String getMacFromInterfaces() {
        // If no interface yields a valid address, mac keeps the last interface's formatted value
        // or null; getDeviceId checks it again.
        String mac = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                try {
                    // bytesToColonHex maps an absent or empty hardware address to null, which
                    // fails isValidMac, so the scan continues.
                    mac = bytesToColonHex(nif.getHardwareAddress());
                    if (isValidMac(mac)) {
                        break;
                    }
                } catch (SocketException ignore) {

                }
            }
        } catch (Exception e) {
            return null;
        }
        return mac;
    }

    /**
     * 通过执行cat命令检索mac地址
     */
    private static String getMacViaShell() {
        String deviceId = "";
        try {
            // Only the first line of the command output is kept, trimmed.
            Process p = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            final InputStreamReader isw = new InputStreamReader(p.getInputStream());
            LineNumberReader lnr = new LineNumberReader(isw);
            String line = "";
            while (line != null) {
                line = lnr.readLine();
                if (line != null) {
                    deviceId = line.trim();
                    break;
                }
            }
            lnr.close();
            p.destroy();
        } catch (Exception ignore) {

        }

        if (isValidMac(deviceId)) {
            return deviceId;
        }

        try {
            // The fallback reads the eth0 address file. The first 17 characters fit a six-byte
            // colon form such as "AA:BB:CC:DD:EE:FF" and drop the trailing newline. A missing or
            // shorter file throws, and the wlan0 value is then returned without a further check
            // here.
            deviceId = readFile("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        } catch (Exception ignore) {

        }
        return deviceId;
    }

    /**
     * 检查是否拥有wifi权限
     */
    private static boolean isWifiStatePermitted(Context context) {
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Log.e("----->NetInfoManager", "isAccessWifiStateAuthorized:access wifi state is enabled");
               return true;
            }
        return false;
    }

    private static String readFile(String path) throws Exception {
        FileReader fileReader = new FileReader(path);
        String ret = readAll(fileReader);
        fileReader.close();
        return ret;
    }

    private static String readAll(Reader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4 * 1024];

        int len;
        // read returns -1 at end of stream, which ends the loop; each chunk holds up to 4096
        // chars.
        while ((len = reader.read(buffer)) >= 0) {
            sb.append(buffer, 0, len);
        }

        return sb.toString();
    }

    /**
     * 验证MAC地址是否有效
     */
    public static boolean isValidMac(String mac) {
        // Null, or fewer than 8 characters, is rejected before separators are stripped. Example:
        // "02:00:00:00:00:00" becomes "020000000000", which contains "000000" and fails.
        if (mac == null || mac.length() < 8) {
            return false;
        }

        mac = mac.replaceAll("[:\\-]", "");
        return !mac.contains("000000");
    }

    /**
     * 单位：dp
     * */
    public static int getNotchHeight(Activity activity) {
        // The pixel height is divided by display density and truncated to get dp. For example, 80
        // px at density 2.75 gives 29 dp.
        int heightInPixel = 0;
        float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;

        // DisplayCutout only exists from API 28, so on older levels the brand string picks a
        // vendor-specific source; any other brand returns 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            String brand = Build.BRAND;
            Log.d("SDK_Sample.Util", "手机厂商：" + brand);
            if (brand.toLowerCase().contains("xiaomi")) {
                int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    heightInPixel = activity.getResources().getDimensionPixelSize(resourceId);
                }
            } else if (brand.toLowerCase().contains("honor") || brand.toLowerCase().contains("huawei")) {
                try {
                    Class HwNotchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    // getNotchSize is invoked statically through reflection, and element 1 of the
                    // returned array is used as the height; any reflection failure returns 0.
                    int[] result = (int[]) HwNotchSizeUtil.getMethod("getNotchSize").invoke(HwNotchSizeUtil);
                    if (result == null) {
                        return 0;
                    }
                    heightInPixel = result[1];
                } catch (Exception e) {
                    return 0;
                }
            } else if (brand.toLowerCase().contains("vivo")) {
                try {
                    Class FtFeature = activity.getClassLoader().loadClass("android.util.FtFeature");
                    final int NOTCH_IN_SCREEN = 0x00000020;
                    boolean isNotch = (boolean) FtFeature.getMethod("isFeatureSupport", int.class).invoke(FtFeature, NOTCH_IN_SCREEN);
                    // When the reflected feature check is true, the status bar height stands in
                    // for the notch height.
                    if (isNotch) {
                        // 缺口屏使用顶部状态栏高度
                        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        if (resourceId > 0) {
                            heightInPixel = activity.getResources().getDimensionPixelSize(resourceId);
                        } else {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    return 0;
                }
            } else {
                return 0;
            }
        } else {// SDK >= 28
            // Before the window is attached there are no insets yet, and so no known cutout.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout displayCutout = insets == null ? null : insets.getDisplayCutout();
            // With no cutout this branch returns 1, not 0.
            if (displayCutout == null) {//没有刘海屏
                return 1;
            }
            // The top safe inset in pixels serves as the notch height.
            heightInPixel = displayCutout.getSafeInsetTop();
        }
        return (int) (heightInPixel / density);
    }

    /**
     * 获取一个包的签名
     */
    private static Signature[] getSignatures(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // GET_SIGNATURES fills packageInfo.signatures; an unknown package makes this helper
            // return null.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return packageInfo.signatures;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    /**
     * 计算字节数组的MD5
     */
    private static String md5Hex(byte[] bytes) {
        try {
            // MD5 yields 16 bytes, which toHex turns into 32 characters.
            MessageDigest MD5 = MessageDigest.getInstance("MD5");
            MD5.update(bytes);
            return toHex(MD5.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Any failure is printed and the initial 0 is returned.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取versionName去掉点后的数字
     */
    public static int getVersionNumber(Context context) {
        int number = 0;
        try {
            String versonName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Dots are removed and the rest is parsed as one integer, so "1.2.10" gives 1210. A
            // name with letters fails to parse and leaves 0.
            number = Integer.parseInt(versonName.replace(".", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * 计算字节数组的Hex表示
     */
    private static String toHex(byte[] buffer) {
        if (buffer == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(buffer.length * 2);

        for (int i = 0; i < buffer.length; i++) {
            // Each byte is masked to 0–255 and written in lowercase base 16, padded to two digits,
            // so byte -1 becomes "ff".
            String s = Integer.toString(buffer[i] & 0xff, 16);
            sb.append(s.length() == 1 ? "0" + s : s);
        }

        return sb.toString();
    }

    /**
     * bytes转换为冒号分割的Hex串
     */
    private static String bytesToColonHex(byte[] buffer) {
        // Null or empty input maps to null, which callers then treat as an invalid address.
        if (buffer == null || buffer.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (byte aBuffer : buffer) {
            // %02X writes each byte as two uppercase digits followed by a colon, and the final
            // colon is removed below. For example, {0x0A, (byte) 0xBC} gives "0A:BC".
            sb.append(String.format("%02X:", aBuffer));
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }
}
