/*
 * Runtime permission helper: the builder collects an activity, permission names and a callback,
 * and build copies the list so later builder calls do not change the instance. request asks only
 * for permissions not yet granted, under one fixed request code, or reports success at once when
 * none is missing; below API 23 every permission counts as granted. The result handler ignores
 * other request codes and reports either success or the list of denied permissions.
 */
package com.telvirio.assistlib.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request: build with PermissionRequestBuilder, call request(), and forward
 * the activity's onRequestPermissionsResult to this instance.
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 1010;

    private final Activity activity;
    private final List<String> permissions;
    private final PermissionCallback callback;

    private PermissionUtils(Activity activity, List<String> permissions, PermissionCallback callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
    }

    public static boolean isGranted(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the permissions not yet granted; reports success at once when all are granted.
     */
    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) callback.onSuccess();
            return;
        }
        // The answer arrives in the activity's onRequestPermissionsResult with request code 1010
        // and must be forwarded to this same instance.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result, as when the dialog is cancelled and
            // the arrays come back empty or short, counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (callback == null) {
            return;
        }
        // An empty permissions array reports onFail with an empty list rather than success.
        if (denied.isEmpty() && permissions.length > 0) {
            callback.onSuccess();
        } else {
            callback.onFail(denied);
        }
    }

    public interface PermissionCallback {
        void onFail(List<String> permissions);

        void onSuccess();
    }

    public static class PermissionRequestBuilder {
        private final List<String> permissions = new ArrayList<>();
        private Activity activity;
        private PermissionCallback callback;

        public PermissionRequestBuilder() {
        }

        public PermissionRequestBuilder addPermission(String permission) {
            permissions.add(permission);
            return this;
        }

        public PermissionRequestBuilder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public PermissionRequestBuilder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionUtils build() {
            // with(activity) must be called before build, since request uses the activity for
            // every check and for the request itself.
            return new PermissionUtils(activity, new ArrayList<>(permissions), callback);
        }
    }
}
