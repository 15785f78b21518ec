/*
 * Ad formats the SDK offers; rewarded video is the only one.
 */
package com.telvirio.ad;

public enum AdType {
    RewardVideo
}
