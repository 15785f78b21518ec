package com.telvirio.plugin.listener;

import com.telvirio.plugin.manager.AdmobManagerInf;

/**
 * Ad state reported by the ad plugin (AdmobManagerImpl, RewardAd).
 */
public interface AdInf {

    void adState(AdmobManagerInf.State state);
}
