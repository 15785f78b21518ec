/*
 * Singleton that shares a link, video or photo through the Facebook ShareDialog and reports the
 * outcome to an optional BKListener. share() drops calls made within 3 seconds of the last
 * accepted one. It creates a single CallbackManager on first use, reuses it for every dialog, and
 * registers the result callback before showing the dialog. The host activity must forward
 * onActivityResult here so that the callback can fire.
 */
package com.telvirio.plugin.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.telvirio.assistlib.utils.GsonUtil;
import com.telvirio.event.tracker.EventTracker;
import com.telvirio.listener.BKListener;
import com.telvirio.common.utils.ResourceUtils;
import com.telvirio.share.ShareType;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

public class ShareManager {
    private static class SBuilder {
        public static final ShareManager INSTANCE = new ShareManager();
    }

    public static ShareManager getInstance() {
        return SBuilder.INSTANCE;
    }

    final String TAG = "ShareManager";

    public void init(Application app) {
    }

    /**
     * Null until the first share, so results forwarded before then are ignored.
     */
    CallbackManager callbackManager;

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Time in ms of the last accepted share; the initial 0 lets the first call through.
     */
    long curTime = 0;

    public synchronized void share(Activity act, ShareType type, Uri uri, BKListener listener) {
        // ignore repeated share requests within 3 seconds
        if (System.currentTimeMillis() - curTime < 3 * 1000) {
            // A dropped call gets no listener callback.
            return;
        }
        // Stamped before the content is built, so even a call that ends without a dialog starts a
        // new 3 s window. For example, with a share accepted at 10000, a call at 12500 is dropped
        // (2500 < 3000) and one at 13100 proceeds.
        curTime = System.currentTimeMillis();
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        ShareContent shareContent = null;
        // URL shares the uri as a link, VIDEO as a local video file and PIC as a photo image URL.
        switch (type) {
            case URL:
                shareContent = new ShareLinkContent.Builder().setContentUrl(uri).build();
                break;
            case VIDEO:
                shareContent = new ShareVideoContent.Builder()
                        .setVideo(new ShareVideo.Builder()
                                .setLocalUrl(uri)
                                .build())
                        .build();
                break;
            case PIC:
                shareContent = new SharePhotoContent.Builder()
                        .addPhoto(new SharePhoto.Builder().setImageUrl(uri).build())
                        .build();
                break;
        }

        // A type outside the three cases leaves the content null and returns without notifying the
        // listener.
        if (shareContent == null) return;

        ShareDialog shareDialog = new ShareDialog(act);

        // Registered before show, so the result is delivered through the shared callbackManager.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (listener != null) {
                    listener.onSuccess( "share success");
                }
                // The success toast shows even without a listener; cancel and error show none.
                Toast.makeText(act, ResourceUtils.getString(act,"bk_share_success"), Toast.LENGTH_SHORT).show();
                EventTracker.getInstance().trackTagged(TAG, "onSuccess", GsonUtil.getInstance().toJson(result));
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onFail("share onCancel");
                }
                EventTracker.getInstance().trackTagged(TAG, "onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                if (listener != null) {
                    listener.onFail(error.getMessage());
                }
                EventTracker.getInstance().trackTagged(TAG, "onError", error.getMessage());
            }
        });

        shareDialog.show(shareContent);
    }

    public synchronized void share(Activity act, ShareType type, ShareContent shareContent) {
    }
}
