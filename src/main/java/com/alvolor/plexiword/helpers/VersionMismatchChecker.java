/*
 * Detects whether the app was upgraded since it last ran by comparing AppInfo's current values
 * with ones stored in UserDefaults. check compares the "app_version" string by major and minor
 * number, and checkVersionCode compares the integer version code. Both return true when nothing is
 * stored yet, and both store the current value only when save is true. initialize checks without
 * saving, so it must run before anything saves the new version.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.plexiword.lib.UserDefaults;

import java.util.regex.Pattern;

public class VersionMismatchChecker {
    private static String previousVersion;

    public static boolean check(Context context){
        return check(context, true);
    }

    public static boolean checkVersionCode(Context context, boolean save) {
        boolean isNewVersion = true;
        boolean exists = UserDefaults.contains(context, "app_version_code");
        int newVersionCode = AppInfo.getVersionCode();

        if(exists){
            int oldVersionCode = UserDefaults.getInt(context, "app_version_code");
            isNewVersion = newVersionCode > oldVersionCode;
        }

        if(save)
            UserDefaults.putInt(context, "app_version_code", newVersionCode);

        return isNewVersion;
    }

    public static void initialize(Context context) {
        boolean isNewVersion = VersionMismatchChecker.check(context, false);
        if (isNewVersion) {
            // On a new version the still-unsaved "app_version" holds the old one. It is copied to
            // "previous_app_version" so later launches of the same version can read it back in the
            // else branch.
            previousVersion = UserDefaults.getString(context, "app_version");
            UserDefaults.putString(context, "previous_app_version", previousVersion);
        } else {
            previousVersion = UserDefaults.getString(context, "previous_app_version");
        }
    }


    public static boolean check(Context context, boolean save){
        boolean isNewVersion = true;
        boolean exists = UserDefaults.contains(context, "app_version");
        String newVersion = AppInfo.getBuildVersion();

        if(exists){
            String oldVersion = UserDefaults.getString(context, "app_version");


            String[] newOraganiced = newVersion.split(Pattern.quote("."));
            String[] oldOrganiced = oldVersion.split(Pattern.quote("."));


            // compare only the major.minor part of each version
            int newMajor = Integer.parseInt(newOraganiced[0]);
            int oldMajor = Integer.parseInt(oldOrganiced[0]);
            int newMinor = newOraganiced.length >= 2 ? Integer.parseInt(newOraganiced[1]) : 0;
            int oldMinor = oldOrganiced.length >= 2 ? Integer.parseInt(oldOrganiced[1]) : 0;
            // For example, stored "2.3.9" and new "2.4.0" give true, while "2.3.9" to "2.3.10"
            // gives false because the patch number is ignored.
            isNewVersion = newMajor > oldMajor || (newMajor == oldMajor && newMinor > oldMinor);
        }

        if(save)
            UserDefaults.putString(context, "app_version", newVersion);

        return isNewVersion;
    }

    @Nullable
    public static String getPreviousVersion() {
        return previousVersion;
    }
}
