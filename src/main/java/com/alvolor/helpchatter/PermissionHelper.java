/*
 * Checks, requests and reports on the storage permission needed before reading media from the
 * device.
 */
package com.alvolor.helpchatter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage permission for picking a photo or video (request code 111, answered in
 * HelpchatterActivity.onRequestPermissionsResult). From Android 13 the picker needs none.
 */
public class PermissionHelper {
    public enum PermissionType {
        READ
    }

    /**
     * Below Android 13, this grants only when READ_EXTERNAL_STORAGE is held.
     */
    public static boolean hasPermission(Context context, PermissionType type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns at once, and the user's answer comes back later to the activity. Every request asks
     * for READ_EXTERNAL_STORAGE, whatever type is.
     */
    public static void requestPermission(Activity activity, PermissionType type) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
    }

    public static void showStorageNotMounted() {
        // Uses the SDK's stored context, so no activity is needed to show the toast.
        Context context = Helpchatter.getInstance().getContext();
        Toast.makeText(context, R.string.hc_storage_not_mounted, Toast.LENGTH_SHORT).show();
    }
}
