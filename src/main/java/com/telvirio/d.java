package com.telvirio;

// 由SDKImplBaseFactory按类名"com.telvirio.d"反射创建
public class d extends SDKImplBaseFactory {

    @Override
    public String getImplClass() {
        // Must name a TelviRio subclass with a public no-argument constructor.
        return "com.telvirio.OverSeaSDKImpl";
    }
}
