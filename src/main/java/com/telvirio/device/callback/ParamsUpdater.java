package com.telvirio.device.callback;

import com.telvirio.assistlib.utils.DeviceInfo;

/**
 * Receives the device fingerprint. Registered through DeviceInfo.addUpdater and called again
 * whenever DeviceInfo (re)reads the device.
 */
public interface ParamsUpdater {
    void update(DeviceInfo info);
}
