/*
 * Applies a login or register response to the app: it copies the user's fields into static
 * GlobalConfig values, records a login history entry and notifies SDKManager. loginSuccess and
 * registerSuccess share the same handling and then call AdManager, login also calling register
 * when the server marks the login as the first one. saveLoginData stores the data and history
 * without notifying SDKManager or AdManager. onFailed reports failure to SDKManager with no login
 * data. One shared instance is reached through getInstance.
 */
package com.telvirio.plugin.manager;

import android.text.TextUtils;
import android.util.Log;

import com.telvirio.TelviRio;
import com.telvirio.config.GlobalConfig;
import com.telvirio.plugin.manager.tool.LoginType;
import com.telvirio.protocol.bean.LoginBean;
import com.telvirio.protocol.bean.LoginHistoryBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountManager {

    public static AccountManager getInstance() {
        // The holder class is loaded on the first call, so the single instance is created lazily
        // and once, guarded by class initialization.
        return AccountBuilder.INSTANCE;
    }

    private void handlerLoginData(LoginBean loginData, String thirdData, String type) {
        setData(loginData);

        // A history entry is written only when name, uid and token are all non-empty; otherwise
        // the login still goes on to SDKManager.
        if (!TextUtils.isEmpty(loginData.getUname()) && !TextUtils.isEmpty(loginData.getUid()) && !TextUtils.isEmpty(loginData.getValidJwtString())) {
            HistoryManager.getInstance().update(new LoginHistoryBean(loginData.getUname(),
                    loginData.getPwd(), System.currentTimeMillis(), type,
                    loginData.getUid(), loginData.getValidJwtString()));
        }

        SDKManager.getInstance().callForLogin(loginData, thirdData, true);
    }

    /**
     * Overwrites the GlobalConfig fields on each call, so they always hold the last account
     * applied.
     */
    private void setData(LoginBean loginData) {
        GlobalConfig.uid = loginData.getUid();

        GlobalConfig.uname = loginData.getUname();

        GlobalConfig.webUrl = loginData.getFloat_url();

        GlobalConfig.floatIconUrl = loginData.getFloat_img();

        GlobalConfig.third = loginData.getThird();

        // A registration time of zero or less leaves the previous regTime untouched. A value in
        // seconds is multiplied by 1000 for Date, for example 1 becomes 1000 ms, and is formatted
        // in the device's default time zone.
        if (loginData.getReg_time() > 0) {
            // registration time arrives in seconds
            GlobalConfig.regTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(loginData.getReg_time() * 1000L));
        }
    }

    public void loginSuccess(LoginBean loginData, String thirdData, LoginType platform) {
        handlerLoginData(loginData, thirdData, platform.getType());

        AdManager.getInstance().login(TelviRio.getInstance().getActivity(), platform);
        // An is_first of 1 makes AdManager get both login and register calls for the same account.
        if (1 == loginData.getIs_first()) {
            AdManager.getInstance().register(TelviRio.getInstance().getActivity(), platform);
        }

        Log.e("loginloing", "login bean uid=" + loginData.getUid());
    }

    public void saveLoginData(LoginBean loginData, String thirdData,String type) {
        setData(loginData);

        if (!TextUtils.isEmpty(loginData.getUname()) && !TextUtils.isEmpty(loginData.getUid()) && !TextUtils.isEmpty(loginData.getValidJwtString())) {
            HistoryManager.getInstance().update(new LoginHistoryBean(loginData.getUname(),
                    loginData.getPwd(), System.currentTimeMillis(), type,
                    loginData.getUid(), loginData.getValidJwtString()));
        }
    }

    public void registerSuccess(LoginBean loginData, String thirdData, LoginType platform) {
        handlerLoginData(loginData, thirdData, platform.getType());

        AdManager.getInstance().register(TelviRio.getInstance().getActivity(), platform);
        Log.e("loginloing", "reg bean uid=" + loginData.getUid());

    }

    public void onFailed(String msg) {
        // Failure is passed as a null bean with the message in the third-data position and the
        // success flag false.
        SDKManager.getInstance().callForLogin(null, msg, false);
    }

    private static class AccountBuilder {
        public static final AccountManager INSTANCE = new AccountManager();
    }
}
