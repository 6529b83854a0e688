/*
 * Drives the write-external-storage permission request. checkPermission does nothing if the
 * permission is already held. Otherwise it asks the system directly when Android says a rationale
 * should be shown, or when the stored "storagePermissionFirstAsk" flag is still at its default of
 * true, and it records false after asking. When both are false, it shows a dialog that explains
 * the need and offers the app settings or a dismiss.
 */
package com.alvolor.plexiword.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.utils.Log;

public class StoragePermissionHelper {


    static void requestStoragePermission(Activity activity) {
        // Request code 112 is what the activity's onRequestPermissionsResult receives for this
        // request.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
    }



    public static void checkPermission(final Activity activity) {
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("Screenshot","Permission to record denied");

            // The rationale flag is true only after an earlier denial without "don't ask again",
            // so a direct request can still show the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestStoragePermission(activity);
                UserDefaults.putBoolean(activity, "storagePermissionFirstAsk", false);
            }else{
                // Before the very first request the rationale flag is also false, which looks the
                // same as a permanent denial. This stored flag, true until the first ask, tells
                // the two cases apart.
                boolean shouldShowRequestPermissionRational =  UserDefaults.getBooleanWithDefault(activity, "storagePermissionFirstAsk",true);
                if(shouldShowRequestPermissionRational)  {
                    requestStoragePermission(activity);
                    UserDefaults.putBoolean(activity, "storagePermissionFirstAsk", false);
                }else{
                    // Explain why the permission is needed and offer the app settings
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.alertDialog));
                    String alertMessage = "Permission to access the SD-CARD is required for this app to share/save image of the puzzle. Enable storage permission on the Plexiword's App Info.\n"
                            + "Permissions > Enable Storage";
                    builder.setMessage(alertMessage)
                                .setTitle("Permission required");
                    // After a permanent denial the system prompt no longer appears, so the
                    // settings screen is the remaining route to grant the permission.
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // User clicked Settings button
                                    Log.e("Screenshot", "Clicked");
                                    NotificationSettingsHelper.openSetting(activity);
                                }
                            }); 
                    builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create();
                    builder.show();

                }
            }
        }
    }


    public static boolean isStoragePermissionAllowed(Activity activity){
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
