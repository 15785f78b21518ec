/*
 * Static helpers that set a bitmap or resource on an ImageView. File and resource loads run on the
 * caller's thread. URL loads download and decode on a new thread for each call, then post the
 * bitmap through the shared main-looper handler. Every failure is logged and leaves the view as it
 * was; nothing is cached.
 */
package com.telvirio.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Puts images into ImageViews: from a file, from a resource, or downloaded from a URL.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Decodes the file and shows it; an undecodable file leaves the view unchanged. */
    public static void loadFile(ImageView imageView, File file) {
        Bitmap bitmap = null;
        // A missing file throws FileNotFoundException, an IOException, and is logged here. Since
        // bitmap stays null, it is then logged again below as undecodable.
        try (InputStream in = new java.io.FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            Log.w(TAG, "cannot read " + file, e);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Log.w(TAG, "cannot decode " + file);
        }
    }

    /** Downloads the image on a background thread and shows it on the main thread. */
    public static void loadUrl(final ImageView imageView, final String url) {
        // Each call starts its own thread, with no queue and no cancel. A view reused before the
        // download ends still receives this bitmap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // On failure nothing is posted, so the view keeps its current image.
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }, "ImageLoader").start();
    }

    public static void loadResource(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Only status 200 is accepted; any other code is logged and yields null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, which loadUrl treats the
                // same as a failed download.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + url, e);
            return null;
        } finally {
            // connection is still null when the URL constructor or openConnection throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
