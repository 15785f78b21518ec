/*
 * Lazily creates one factory by reflection from the class named com.telvirio.d, which needs a
 * public no-argument constructor; any failure becomes an IllegalArgumentException, which
 * TelviRio.getInstance catches.
 */
package com.telvirio;

public abstract class SDKImplBaseFactory {


    private volatile static SDKImplBaseFactory sdkImplFactory;

    public static SDKImplBaseFactory getInstance(){

        if(sdkImplFactory == null){

            try {

                sdkImplFactory = (SDKImplBaseFactory)Class.forName("com.telvirio.d").newInstance();
            } catch (Exception e) {

                e.printStackTrace();
                throw new IllegalArgumentException("SDKImplBaseFactory 创建异常");
            }
        }

        return sdkImplFactory;

    }

    public abstract String getImplClass();

}
