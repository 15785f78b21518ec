/*
 * Keeps downloaded files in a directory under the app's cache directory, which init sets, and maps
 * each URL to one file there through fileFor. hasDownlFile checks that file at once on the
 * caller's thread, while DefaultDownl fills it on one background thread and reports to its
 * listener on the main thread. The running set holds the names of files being downloaded, so a
 * second request for the same URL is dropped while the first is still in progress. Each download
 * writes a temporary sibling file and renames it, so the cache file only appears once it is
 * complete. Until init has run, fileFor returns null: lookups report unExist and downloads fail.
 */
package com.telvirio.baselib.network.download;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telvirio.crypto.digest.SignUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File cache for downloaded images: each URL is kept as one file in the cache directory, named
 * by the MD5 of the URL.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final String DIR_NAME = "bk_download";
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * With a single worker, downloads run one at a time in the order they were submitted. The
     * thread is a daemon, so a queued download does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DownloadManager");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Holds the names of target files, not URLs. It is synchronized because DefaultDownl adds on
     * the caller's thread while the worker removes.
     */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Volatile, because init writes it and the worker and callers read it on other threads.
     */
    private volatile File cacheDir;

    private static class SingletonHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DownloadManager() {
    }

    public void init(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        // A failed mkdirs is only logged. cacheDir is still set, so later downloads fail when they
        // open the temporary file, and listeners hear of it through onFailure.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
        }
        cacheDir = dir;
    }

    /**
     * Calls listener.exist(path) when the URL's file is in the cache, else listener.unExist().
     */
    public void hasDownlFile(Activity activity, String url, HasFileListener listener) {
        File file = fileFor(url);
        // A zero-length file counts as missing.
        if (file != null && file.isFile() && file.length() > 0) {
            listener.exist(file.getAbsolutePath());
        } else {
            listener.unExist();
        }
    }

    /**
     * Downloads the URL into the cache on a background thread. The listener (may be null) is
     * called on the main thread.
     */
    public void DefaultDownl(Activity activity, final String url, final DownloadListener listener) {
        final File target = fileFor(url);
        if (target == null) {
            notifyResult(listener, null, new IllegalStateException("DownloadManager not initialised"));
            return;
        }
        // add returns false when the same file is already being downloaded. That duplicate call
        // returns without ever notifying its listener.
        if (!running.add(target.getName())) {
            return;
        }
        executor.execute(() -> {
            try {
                download(url, target);
                notifyResult(listener, target.getAbsolutePath(), null);
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + url + " " + e);
                notifyResult(listener, null, e);
            } finally {
                // Removal in finally lets a failed download be retried with a later call.
                running.remove(target.getName());
            }
        });
    }

    private static void download(String url, File target) throws IOException {
        File temp = new File(target.getParentFile(), target.getName() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // The rename publishes the finished file; if it fails, the download is reported as a
            // failure.
            if (!temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
        } finally {
            connection.disconnect();
            // After a successful rename the temporary file is gone. After any failure, the partial
            // file is deleted here.
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    private File fileFor(String url) {
        File dir = cacheDir;
        // A null URL is named as if it were an empty string.
        return dir == null ? null : new File(dir, SignUtils.sign(url == null ? "" : url));
    }

    private static void notifyResult(final DownloadListener listener, final String path, final Throwable error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                listener.onSuccess(path);
            } else {
                listener.onFailure(error);
            }
        });
    }

    public interface HasFileListener {
        void exist(String filePath);

        void unExist();
    }

    public interface DownloadListener {
        void onSuccess(String filePath);

        void onFailure(Throwable t);
    }
}
