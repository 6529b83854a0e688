/*
 * Shares an image and caption to the Instagram app with an ACTION_SEND intent pinned to its
 * package and started for a result with request code 3221. uploadPhoto takes the image URI from
 * the "square_photo" entry and builds the text from "shareMessage" and "downloadMessage". When the
 * result for 3221 comes back, respondToActivityResult reports a successful upload to the listener
 * given to setListener. isAvailable checks that the package is installed, using the context stored
 * by startProvider, so startProvider must run first.
 */
package com.alvolor.sharedlibs.socialnetwork.Providers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActionInterface;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActivityResultInterface;
import com.alvolor.sharedlibs.utils.Log;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.util.HashMap;

public class KaSocialNetworkInstagramProvider extends KaSocialNetworkProvider implements KaSocialNetworkActionInterface, KaSocialNetworkActivityResultInterface {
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
        return this.hasProviderInstalled(mContext, "com.instagram.android");
    }

    @Override
    public String providerUnavailableMessage() {
        return "Instagram is not installed";
    }

    @Override
    public String getProviderName() {
        return "Instagram";
    }

    @Override
    public boolean uploadPhoto(HashMap data) {
        // A missing key is concatenated as the text "null"; for example, shareMessage "Hi" with no
        // downloadMessage gives "Hi null".
        String message = (String) data.get("shareMessage") + " " + (String) data.get("downloadMessage");

        String uriLocation = "square_photo";

        Uri uri = null;
        Bitmap bitmap = null;

        try {
            // Uri.parse throws on a null string, so a missing "square_photo" entry leaves uri
            // null, and the intent is still sent with a null stream.
            uri = Uri.parse((String) data.get(uriLocation));
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        try {

            // Any IOException or RuntimeException while loading or scaling the image is caught and
            // ignored, so the share goes ahead either way.
            bitmap = MediaStore.Images.Media
                    .getBitmap(this.mContext.getContentResolver(), uri);
            Bitmap.createScaledBitmap(bitmap, bitmap.getHeight(), bitmap.getHeight(), false);

        } catch (IOException | RuntimeException e) {

        }

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, message);

            // Start the social app
            safeDkStartActivityForResult(getActivity(), intent, 3221);
            // true only means the Instagram activity was started; completion is reported later
            // through respondToActivityResult.
            return true;

        } catch (Exception e) {
            // Reached when starting the activity throws, for example when getActivity() returned
            // null or no activity handles the intent.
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
        // Only 3221, the code uploadPhoto uses, is claimed. resultCode and data are not read, so
        // any result for that code is reported as success. setListener must have been called
        // before this runs.
        if (requestCode == 3221) {
            listener.didUploadPhoto(this, true, "");
            return true;
        }
        return false;
    }
}
