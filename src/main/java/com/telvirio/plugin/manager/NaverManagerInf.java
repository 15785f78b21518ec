/*
 * Looks up the Naver plugin from PluginManagerFactory on the first getInstance call and caches it
 * under the class lock; callers then pass the app's client credentials to init.
 */
package com.telvirio.plugin.manager;

import android.app.Activity;

/**
 * Naver plugin. The implementation (NaverManagerImpl) is created by name through
 * PluginManagerFactory.
 */
public abstract class NaverManagerInf {

    /**
     * If the factory returns null, this stays null and the next getInstance repeats the lookup.
     */
    private static NaverManagerInf instance;

    public static synchronized NaverManagerInf getInstance() {
        if (instance == null) {
            instance = (NaverManagerInf) PluginManagerFactory.getInstance().getManager(PluginManagerFactory.ManagerType.NAVER);
        }
        return instance;
    }

    public abstract void init(Activity activity, String clientId, String clientSecret, String clientName);
}
