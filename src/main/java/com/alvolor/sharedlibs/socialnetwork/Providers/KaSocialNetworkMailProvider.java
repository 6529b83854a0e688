/*
 * Shares a photo only through mail apps. uploadPhoto lists every activity that accepts an
 * image/jpeg ACTION_SEND and keeps those whose package or activity name contains "mail". It opens
 * a chooser over the kept apps with request code 6221. Each kept intent carries an HTML body with
 * the share message and an app-store link, the message as subject, and the photo URI as stream.
 * When the 6221 result arrives, respondToActivityResult reports success to the listener given to
 * setListener. isAvailable and isLoggedIn return true unconditionally.
 */
package com.alvolor.sharedlibs.socialnetwork.Providers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Html;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActionInterface;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActivityResultInterface;
import com.alvolor.sharedlibs.utils.Log;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KaSocialNetworkMailProvider extends KaSocialNetworkProvider implements
        KaSocialNetworkActionInterface, KaSocialNetworkActivityResultInterface {
    private KaSocialNetworkActionResultInterfaceListener listener;

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public void updateStatus(HashMap data) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getProviderName() {
        return "Mail";
    }

    @Override
    public boolean uploadPhoto(HashMap data) {

        String appStoreLink = (String) data.get("appStoreLink");

        String shareMessage = (String) data.get("shareMessage");

        Uri uri = null;

        try {
            // A missing "photo" entry makes Uri.parse throw; uri then stays null and the check
            // below returns false.
            uri = Uri.parse((String) data.get("photo"));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        if (uri == null) {
            Log.e("MailProvider", "uri null");
            return false;
        }

        List<Intent> sharingList = new ArrayList<Intent>();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // Query apps that can send a JPEG image
        emailIntent.setType("image/jpeg");

        PackageManager pm = this.mContext.getPackageManager();
        // emailIntent serves only this query; the intents actually sent are built per matching app
        // in the loop below.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(emailIntent, 0);

        if (resInfoList.isEmpty()) {
            return false;
        }
        Intent intent = null;
        // A new intent is built for each resolved activity so that each one can be pinned to its
        // own package with setPackage.
        for (ResolveInfo resInfo : resInfoList) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            // Check if we want this intent
            if (resInfo.activityInfo.packageName.toLowerCase().contains("mail") ||
                    resInfo.activityInfo.name.toLowerCase().contains("mail")) {

                // String.format puts the message and link into the HTML, and Html.fromHtml turns
                // it into styled text with the link as a clickable span. A null value prints as
                // "null".
                intent.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml(String.format("<html><body>%s<br>Download <a href='%s'>Plexiword</a> for Android to join the puzzle fun!</body></html>", shareMessage, appStoreLink)));

                intent.putExtra(Intent.EXTRA_SUBJECT, shareMessage);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                intent.setPackage(resInfo.activityInfo.packageName);
                sharingList.add(intent);
            }

        }

        // The list is empty when no resolved app matched "mail", so there is nothing to offer.
        if (sharingList.size() <= 0) {
            return false;
        }

        // The first matching intent becomes the chooser's main target and the rest go in
        // EXTRA_INITIAL_INTENTS. For example, three matches give one target plus two extra
        // entries.
        Intent openInChooser = Intent.createChooser(sharingList.remove(0), "Select app to share");
        Parcelable[] extraIntents = sharingList.toArray(new Parcelable[0]);
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);


        try {
            safeDkStartActivityForResult(getActivity(),
                            openInChooser,
                            6221);
            // The listener is told about success once, when request code 6221 returns.
            return true;
        } catch (android.content.ActivityNotFoundException ex) {
            // Only ActivityNotFoundException is caught here; it is logged and reported as failure.
            Log.printStackTrace(ex);
            return false;
        }
    }

    // Logs the call before starting the activity; does nothing for a null intent
    public static void safeDkStartActivityForResult(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void like(HashMap data) {

    }

    @Override
    public void setListener(KaSocialNetworkActionResultInterfaceListener lis) {
        listener = lis;
    }

    @Override
    public boolean respondToActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        // Only 6221 is claimed. resultCode and data are not read, so every result for that code is
        // reported as success. setListener must have been called first.
        if (requestCode == 6221) {
            listener.didUploadPhoto(this, true, "");
            return true;
        }
        return false;
    }
}
