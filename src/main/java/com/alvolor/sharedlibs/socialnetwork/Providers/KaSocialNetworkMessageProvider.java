/*
 * Shares a photo with a text body through the device's default SMS app. uploadPhoto builds an
 * ACTION_SEND intent with an "sms_body" extra and the photo URI. It pins the intent to the package
 * from Telephony.Sms.getDefaultSmsPackage when there is one, then starts it with request code
 * 4221. isAvailable checks whether that same default package is installed, using the context
 * stored by startProvider. When the 4221 result arrives, respondToActivityResult reports success
 * to the listener given to setListener.
 */
package com.alvolor.sharedlibs.socialnetwork.Providers;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActionInterface;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActivityResultInterface;
import com.alvolor.sharedlibs.utils.Log;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

public class KaSocialNetworkMessageProvider extends KaSocialNetworkProvider implements KaSocialNetworkActionInterface, KaSocialNetworkActivityResultInterface {
    /**
     * Settings.Secure key naming the default SMS app; uploadPhoto reads it at its start.
     */
    public final static String SMS_DEFAULT_APPLICATION = "sms_default_application";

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
        // Available only when the package reported as the default SMS app is installed.
        String appName = Telephony.Sms.getDefaultSmsPackage(mContext);
        return this.hasProviderInstalled(mContext, appName);
    }

    @Override
    public String providerUnavailableMessage() {
        return "Not available.";
    }

    @Override
    public String getProviderName() {
        return "Message";
    }

    @Override
    public boolean uploadPhoto(HashMap data) {
        boolean result = false;
        String defaultApplication = Settings.Secure.getString(mContext.getContentResolver(), SMS_DEFAULT_APPLICATION);
        // Missing keys appear as the text "null"; for example, only shareMessage "Hi" gives "Hi
        // null".
        String message = (String) data.get("shareMessage") + " " + (String) data.get("downloadMessage");

        Uri uri = null;

        try {
            // If "photo" is missing, parse throws, the exception is logged, and uri stays null.
            uri = Uri.parse((String) data.get("photo"));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        String packageId = Telephony.Sms.getDefaultSmsPackage(mContext); // Default
        // SMS app
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra("sms_body", message); // Pre-filled message

        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        if (packageId != null) {
            sendIntent.setPackage(packageId); // Make sure this is the default
            // SMS app
        }

        try {
            safeDkStartActivityForResult(getActivity(), sendIntent, 4221);
            // result becomes true only when the start call returns without throwing; a thrown
            // exception is logged and false is returned.
            result = true;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return result;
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
        // Only 4221 is claimed. resultCode is not read, so any result for it counts as success.
        // setListener must have run first.
        if (requestCode == 4221) {
            listener.didUploadPhoto(this, true, "");
            return true;
        }
        return false;
    }

}
