/*
 * Shares a photo with a caption to WhatsApp through an ACTION_SEND intent pinned to the app's
 * package and started for a result with request code 7221. uploadPhoto reads the photo URI from
 * the "photo" entry and joins "shareMessage" and "downloadMessage" into EXTRA_TEXT.
 * respondToActivityResult later reports success to the listener for that code. isAvailable checks
 * that PACKAGE_NAME is installed, using the context stored by startProvider.
 */
package com.alvolor.sharedlibs.socialnetwork.Providers;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActionInterface;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActivityResultInterface;
import com.alvolor.sharedlibs.utils.Log;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

public class KaSocialNetworkWhatsappProvider extends KaSocialNetworkProvider implements KaSocialNetworkActionInterface, KaSocialNetworkActivityResultInterface{
    /**
     * Read by isAvailable; uploadPhoto passes the same literal to setPackage.
     */
    public final static String PACKAGE_NAME = "com.whatsapp";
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
        return this.hasProviderInstalled(mContext, PACKAGE_NAME);
    }

    @Override
    public String providerUnavailableMessage() {
        return "WhatsApp is not installed";
    }

    @Override
    public String getProviderName() {
        return "WhatsApp";
    }


    @Override
    public boolean uploadPhoto(HashMap data) {

        // downloadMessage is appended without a cast; a missing entry prints as "null", so only
        // shareMessage "Hi" gives "Hi null".
        String message = (String) data.get("shareMessage") + " " + data.get("downloadMessage");

        Uri uri = null;

        try {
            // If "photo" is missing, parse throws and uri stays null; the intent is still sent
            // with a null stream.
            uri = Uri.parse((String) data.get("photo"));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, message);

            // Start the social app
            safeDkStartActivityForResult(getActivity(), intent, 7221);

            // true means WhatsApp was launched; the outcome arrives later through
            // respondToActivityResult.
            return true;
        } catch (Exception e) {
            // Reached when the start fails, for example with a null activity from getActivity or
            // no handler for the intent.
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
        // Only 7221 is claimed. resultCode and data are not read, so any result for it is reported
        // as success. setListener must have been called first.
        if (7221 == requestCode) {
            listener.didUploadPhoto(this, true, "");
            return true;
        }
        return false;
    }
}
