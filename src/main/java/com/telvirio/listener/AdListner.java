package com.telvirio.listener;

import com.telvirio.ad.AdState;

/**
 * Reward-ad state handed to the game.
 */
public interface AdListner {

    void adState(AdState state);
}
