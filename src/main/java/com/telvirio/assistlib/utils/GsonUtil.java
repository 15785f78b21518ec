/*
 * Wraps one Gson created on first getInstance through a holder-class singleton; toJson and
 * fromJson delegate to it, so all callers share one configuration.
 */
package com.telvirio.assistlib.utils;

import com.google.gson.Gson;

/**
 * One shared Gson instance.
 */
public class GsonUtil {
    private final Gson gson = new Gson();

    private static class SingletonHolder {
        private static final GsonUtil INSTANCE = new GsonUtil();
    }

    public static GsonUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private GsonUtil() {
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
