/*
 * Static accessors over one Bundle of app settings stored by setBundle. setBundle must run before
 * any getter, because every getter reads from the stored Bundle. Most keys fall back to a default
 * when absent; the three interface strings have no default.
 */
package com.lorretec.xkdmx;

import android.os.Bundle;

public class AppConfig {

    private static Bundle bundle;

    public static void setBundle(Bundle b) {
        bundle = b;
    }

    public static int getAgentId() {//渠道代理id
        return bundle.getInt("agent_id", 13000001);
    }

    public static boolean isTestEnv() {//是否为测试环境
        return bundle.getBoolean("is_test_env", false);
    }

    public static boolean isInChina() {//是否在中国
        return bundle.getBoolean("in_china", false);
    }

    public static boolean isShowLoginBtn() {//是否显示登录按钮
        return bundle.getBoolean("show_login_btn", false);
    }

    public static boolean isSupportAd() {//是否支持广告
        return bundle.getBoolean("support_ad", true);
    }

    /* 界面配置 */
    public static String getNativeBg() {
        return bundle.getString("native_bg");
    }

    public static String getNativeLogo() {
        return bundle.getString("native_logo");
    }

    public static String getNativeCopyright() {
        String ret = bundle.getString("native_copyright", "");
        // The literal text "null" becomes a Java null, so callers test for null rather than for
        // that string; an absent key yields "".
        return ret.equals("null") ? null : ret;
    }
}
