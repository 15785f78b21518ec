package com.telvirio.baselib.network;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvirio.assistlib.utils.Base64Encoder;
import com.telvirio.protocol.param.BaseParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 * HTTP client of the SDK server.
 * <p>
 * Every request body is one flat JSON object: the shared BaseParams with the request object's
 * fields merged over it (the request's fields win; a null request sends the params alone). It is
 * POSTed to baseUrl + path on a background thread. requestByRsa sends the UTF-8 JSON encrypted
 * with the app key (X.509 RSA public key, Base64) as RSA/ECB/PKCS1Padding in blocks of
 * (key bytes - 11), the cipher blocks concatenated and Base64-encoded without line breaks,
 * Content-Type text/plain; request sends the plain JSON, Content-Type application/json.
 * The answer (JSON {"code":int,"msg":String,"data":...}) is parsed with Gson into the
 * callback's type argument and handed to onResponse on the main thread; transport, encryption
 * and parse errors go to onFailure on the main thread.
 */
public class NetworkClient {
    private static final String TAG = "NetworkClient";
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int TIMEOUT_MILLIS = 15000;

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new java.util.concurrent.ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NetworkClient-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile String appKey;
    private volatile String baseUrl;
    private volatile BaseParams params;

    private static class SingletonHolder {
        private static final NetworkClient INSTANCE = new NetworkClient();
    }

    public static NetworkClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NetworkClient() {
    }

    /**
     * The server's RSA public key (X.509, Base64).
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /** The setting telvirio.base_url, where it is given, points the SDK at another server (a test's). */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = System.getProperty("telvirio.base_url", baseUrl);
    }

    public void setParams(BaseParams params) {
        this.params = params;
    }

    /**
     * The shared params sent with every request (the same instance, so setters on it apply to
     * later requests).
     */
    public <T> T getParams(Class<T> clazz) {
        return clazz.cast(params);
    }

    /**
     * Plain JSON POST. The activity is not used and may be null.
     */
    public <T> void request(Activity activity, String path, Object body, NetworkCallback<T> callback) {
        send(path, body, callback, false);
    }

    /**
     * RSA-encrypted POST. The activity is not used and may be null.
     */
    public <T> void requestByRsa(Activity activity, String path, Object body, NetworkCallback<T> callback) {
        send(path, body, callback, true);
    }

    private <T> void send(final String path, Object body, final NetworkCallback<T> callback, final boolean encrypt) {
        final String json;
        final String url;
        try {
            // Serialised on the calling thread so later changes to the shared params do not race.
            json = buildJson(body);
            url = joinUrl(baseUrl, path);
        } catch (final Exception e) {
            deliverFailure(callback, e);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String payload = encrypt ? encrypt(json) : json;
                    String raw = post(url, payload, encrypt ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
                    Type type = callback.getResponseType();
                    @SuppressWarnings("unchecked")
                    final T result = (T) gson.fromJson(raw, type);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, raw);
                        }
                    });
                } catch (final Exception e) {
                    Log.e(TAG, "request " + path + " failed: " + e);
                    deliverFailure(callback, e);
                }
            }
        });
    }

    private String buildJson(Object body) {
        JsonObject merged = new JsonObject();
        BaseParams shared = params;
        if (shared != null) {
            for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(shared).getAsJsonObject().entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }
        }
        if (body != null) {
            for (Map.Entry<String, JsonElement> entry : gson.toJsonTree(body).getAsJsonObject().entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }
        }
        return gson.toJson(merged);
    }

    private String encrypt(String json) throws Exception {
        byte[] keyBytes = Base64.decode(appKey, Base64.DEFAULT);
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(keyBytes));
        int blockSize = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return Base64Encoder.encode(out.toByteArray());
    }

    private static String post(String url, String payload, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Accept", "application/json");
            byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(bytes);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String joinUrl(String base, String path) {
        if (base == null) {
            throw new IllegalStateException("base URL not set");
        }
        if (path == null || path.isEmpty()) {
            return base;
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    private void deliverFailure(final NetworkCallback<?> callback, final Throwable t) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(t);
            }
        });
    }
}
