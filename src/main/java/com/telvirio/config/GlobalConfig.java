package com.telvirio.config;

import com.telvirio.data.PayInfo;
import com.telvirio.protocol.bean.BaseBean;
import com.telvirio.protocol.bean.LoginBean;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK-wide state shared between managers and dialogs.
 */
public class GlobalConfig {

    public static String appId;
    public static String uid;
    public static String uname;
    public static String regTime;
    public static String regType;
    public static String third;
    // user-centre page of the floating button (LoginBean.float_url)
    public static String webUrl = "";
    // floating button icon (LoginBean.float_img)
    public static String floatIconUrl;

    public static boolean isGooglePay;
    public static boolean sdkReady;
    public static boolean loginDisabled = false;
    public static boolean floatViewCreated;
    public static boolean queryHistoryOnConnect = true;

    // the order being paid on the web pay page
    public static PayInfo payOrder;
    // server order id -> game billno
    public static Map<String, String> cpOrderIds = new HashMap<>();

    // cached visitor registration (BKVisitorLoginDialog)
    public static BaseBean<LoginBean> LoginCache;
}
