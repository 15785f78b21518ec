/*
 * Looks up the reward-ad plugin lazily through PluginManagerFactory and exposes init and
 * showReward for it. getInstance is synchronized and caches the first non-null result, so every
 * later call returns that same object.
 */
package com.telvirio.plugin.manager;

import android.app.Activity;

import com.telvirio.plugin.listener.AdInf;

/**
 * Reward-ad plugin. The implementation (AdmobManagerImpl) is created by name through
 * PluginManagerFactory.
 */
public abstract class AdmobManagerInf {

    /**
     * Stages reported through AdInf while a reward ad loads, shows, is clicked, rewards or fails.
     */
    public enum State {
        AD_LOAD,
        AD_SHOW,
        AD_CLICK,
        AD_REWARD,
        AD_ERROR
    }

    private static AdmobManagerInf instance;

    public static synchronized AdmobManagerInf getInstance() {
        if (instance == null) {
            instance = (AdmobManagerInf) PluginManagerFactory.getInstance().getManager(PluginManagerFactory.ManagerType.ADMOB);
        }
        return instance;
    }

    public abstract void init(Activity activity);

    public abstract void showReward(Activity activity, AdInf adInf);
}
