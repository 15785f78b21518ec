/*
 * Holds the common parameters sent with requests: app ID and version, token and uid, locale, a
 * request ID and a set of device properties. The constructor registers the instance with the
 * DeviceInfo singleton as a ParamsUpdater. update then copies the device fields from the
 * DeviceInfo it is handed, so device data arrive through that callback rather than through
 * setters. Account fields such as token, uid, adid and distinct_id are set by chained setters that
 * return this.
 */
package com.telvirio.protocol.param;

import com.telvirio.assistlib.utils.DeviceInfo;
import com.telvirio.device.callback.ParamsUpdater;

import java.util.Locale;

public class BaseParams implements ParamsUpdater {

    /**
     * Fixed at "1"; no setter changes it.
     */
    private String device = "1";//设备类型
    private String screen;//分辨率
    private String distinct_id;
    private String oaid = "";
    private String imei;
    private String serial;//序列号
    private String udid;//硬件唯一标识
    private String iscrack;//手机是否root
    private String imsi;//用户IMSI
    private String systeminfo;//系统信息
    private String sysversion;//系统版本号
    private String issimulator;//是否模拟器
    private String mac;//wifi mac
    private String model;//机器型号
    private String ua;
    private String apkname;//APK包名
    private String pkversion;//APK版本号
    /**
     * Hard-coded SDK version string, not touched by update.
     */
    private String sdkversion = "1.0.8";

    /**
     * Stamped once at construction from the current millisecond time, so the ID stays the same for
     * the life of this object.
     */
    private String requestid = "" + System.currentTimeMillis();//请求ID
    private String appid;
    private String token;
    private String uid = "";
    private String adid = "";
    private String ver;
    private String lang = "";//语言

    public BaseParams(String appid, String version){
        this.appid = appid;
        this.ver = version;
        // Builds a tag from the default locale, e.g. language "en" and country "US" give "en-us";
        // an empty country leaves a trailing dash, "en-".
        lang = Locale.getDefault().getLanguage()+"-"+ Locale.getDefault().getCountry().toLowerCase();
        // Registers this object so DeviceInfo can push its data in through update.
        DeviceInfo.getInstance().addUpdater(this,true);
    }


    public BaseParams setAdid(String adid) {
        this.adid = adid;
        return this;
    }

    public BaseParams setDistinct_id(String distinct_id) {
        this.distinct_id = distinct_id;
        return this;
    }

    public String getDistinct_id() {
        return distinct_id;
    }

    /**
     * update also writes this field, so a value set here lasts only until the next device update.
     */
    public BaseParams setIssimulator(String issimulator) {
        this.issimulator = issimulator;
        return this;
    }

    public String getIssimulator() {
        return issimulator;
    }

    public BaseParams setToken(String token) {
        this.token = token;
        return this;
    }

    public BaseParams setUid(String uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public String toString() {
        // Leaves out distinct_id, adid and lang, which the object holds but does not print.
        return "BaseParams{" +
                "device='" + device + '\'' +
                ", screen='" + screen + '\'' +
                ", oaid='" + oaid + '\'' +
                ", imei='" + imei + '\'' +
                ", serial='" + serial + '\'' +
                ", udid='" + udid + '\'' +
                ", iscrack='" + iscrack + '\'' +
                ", imsi='" + imsi + '\'' +
                ", systeminfo='" + systeminfo + '\'' +
                ", sysversion='" + sysversion + '\'' +
                ", issimulator='" + issimulator + '\'' +
                ", mac='" + mac + '\'' +
                ", model='" + model + '\'' +
                ", ua='" + ua + '\'' +
                ", apkname='" + apkname + '\'' +
                ", pkversion='" + pkversion + '\'' +
                ", sdkversion='" + sdkversion + '\'' +
                ", requestid='" + requestid + '\'' +
                ", appid='" + appid + '\'' +
                ", token='" + token + '\'' +
                ", uid='" + uid + '\'' +
                ", ver='" + ver + '\'' +
                '}';
    }

    @Override
    public void update(DeviceInfo info) {
        screen = info.getScreen();
        imei = info.getImei();
        serial = info.getSerial();
        udid = info.getUdid();
        // Turns the boolean into the string "1" when true and "0" otherwise.
        iscrack = info.isCrack() ? "1":"0";
        imsi = info.getImsi();
        systeminfo = info.getSystemInfo();
        sysversion = info.getSysVersion();
        issimulator = info.getIsSimulator();
        mac = info.getMac();
        model = info.getModel();
        ua = info.getUa();
        pkversion = info.getPkVersion();
        apkname = info.getApkName();
    }
}
