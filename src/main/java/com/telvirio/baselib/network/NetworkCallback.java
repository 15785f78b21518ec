package com.telvirio.baselib.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Answer of a NetworkClient request, delivered on the main thread. Create it as an anonymous
 * subclass with a concrete type argument (new NetworkCallback<BaseBean<LoginBean>>() {...}):
 * the client reads that argument to parse the JSON answer.
 */
public abstract class NetworkCallback<T> {

    public abstract void onFailure(Throwable t);

    /**
     * @param result  the answer parsed into T
     * @param rawData the answer as received
     */
    public abstract void onResponse(T result, String rawData);

    /**
     * The type argument given by the subclass; Object when none can be found.
     */
    Type getResponseType() {
        Class<?> clazz = getClass();
        while (clazz != null && clazz != NetworkCallback.class) {
            Type superType = clazz.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == NetworkCallback.class) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                return arg instanceof TypeVariable ? Object.class : arg;
            }
            clazz = clazz.getSuperclass();
        }
        return Object.class;
    }
}
