/*
 * Creates plugin manager objects by reflection from a class name picked for each enum value, so
 * this class never refers to the implementation classes directly. The factory itself is a lazily
 * created singleton.
 */
package com.telvirio.plugin.manager;

public class PluginManagerFactory {

    public enum ManagerType {
        GOOGLE,
        NAVER,
        ONESTORE,
        FACEBOOK,
        APPS_FLYER,
        FIREBASE,
        ADMOB
    }

    /**
     * The JVM creates INSTANCE thread-safely, the first time getInstance touches this holder
     * class.
     */
    private static class Builder {
        public static final PluginManagerFactory INSTANCE = new PluginManagerFactory();
    }

    public static PluginManagerFactory getInstance() {
        return Builder.INSTANCE;
    }

    /**
     * The named class needs an accessible no-argument constructor. Any of the three caught
     * exceptions gives null, so callers must check for null before casting.
     */
    public Object getClassByName(String name) {
        try {
            return Class.forName(name).newInstance();
        } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object getManager(ManagerType type) {
        String className = "";
        switch (type) {
            // GOOGLE, FACEBOOK, APPS_FLYER and FIREBASE all resolve to the same
            // NaverGameManagerImpl class name.
            case GOOGLE:
                className = "com.telvirio.plugin.manager." + "NaverGameManagerImpl";
                break;
            case ONESTORE:
                className = "com.telvirio.plugin.manager." + "OneStoreManagerImpl";
                break;
            case FACEBOOK:
                className = "com.telvirio.plugin.manager." + "NaverGameManagerImpl";
                break;
            case APPS_FLYER:
                className = "com.telvirio.plugin.manager." + "NaverGameManagerImpl";
                break;
            case NAVER:
                className = "com.telvirio.plugin.manager." + "NaverManagerImpl";
                break;
            case FIREBASE:
                className = "com.telvirio.plugin.manager." + "NaverGameManagerImpl";
                break;
            case ADMOB:
                className = "com.telvirio.plugin.manager." + "AdmobManagerImpl";
                break;
            default:
                return null;
        }
        return getClassByName(className);
    }

}
