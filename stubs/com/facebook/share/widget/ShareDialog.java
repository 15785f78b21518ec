// Stand-in for the Facebook SDK (share part), as called by ShareManager. The real SDK is an AAR that
// opens the Facebook app or web dialog, which cannot be reached here; sharing completes locally.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

/** show() completes the share at once: onSuccess with a Result, on the main looper. */
public class ShareDialog {
    private static volatile ShareContent lastSharedContent;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** Reader for tests: the content most recently passed to show(), or null. */
    public static ShareContent getLastSharedContent() {
        return lastSharedContent;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        lastSharedContent = content;
        Log.i("ShareDialog", "share " + content.getClass().getSimpleName());
        final FacebookCallback<Sharer.Result> cb = callback;
        if (cb != null) {
            final Sharer.Result result = new Sharer.Result(UUID.randomUUID().toString());
            new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(result));
        }
    }
}
