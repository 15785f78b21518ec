package com.telvirio.ad;

/**
 * Reward-ad state given to the game (mapped 1:1 from AdmobManagerInf.State).
 */
public enum AdState {
    AD_LOAD, AD_SHOW, AD_CLICK, AD_REWARD, AD_ERROR
}
