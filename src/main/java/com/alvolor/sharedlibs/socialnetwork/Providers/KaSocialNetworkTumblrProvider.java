/*
 * Shares a photo to the Tumblr app with an ACTION_SEND intent pinned to the com.tumblr package.
 * The intent is started with plain startActivity, not for a result. Because no activity result
 * comes back, uploadPhoto tells the listener of success as soon as the start call returns, so
 * setListener must run before uploadPhoto. The photo URI comes from the base class getPhoto.
 * Availability is an installed-package check through the context stored by startProvider.
 */
package com.alvolor.sharedlibs.socialnetwork.Providers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActionInterface;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkProviderInterface;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

public class KaSocialNetworkTumblrProvider extends KaSocialNetworkProvider implements KaSocialNetworkActionInterface{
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
        // Uses mContext, so startProvider must have stored a context before this is called.
        return hasProviderInstalled(mContext, "com.tumblr");
    }

    @Override
    public String providerUnavailableMessage() {
        return "Tumblr is not installed";
    }

    @Override
    public boolean uploadPhoto(HashMap data) {
        Intent intent;
        try {
            String message = (String) data.get("shareMessage") + " " + (String) data.get("downloadMessage");
            // getPhoto can throw when both "photo" and "facebookUrl" are missing; the catch below
            // turns that into false.
            Uri photo = getPhoto(data);

            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, photo);
            // Unlike the other providers, this one puts the caption in EXTRA_SUBJECT rather than
            // EXTRA_TEXT.
            intent.putExtra(Intent.EXTRA_SUBJECT, message);
            intent.setPackage("com.tumblr");

            // A null activity from getActivity makes this throw, and then the listener is not
            // called.
            safeDkStartActivity(getActivity(), intent);

            // Report completion right after starting the app
            listener.didUploadPhoto(this, true, "");

            return true;
        } catch (Exception e) {
            // Any exception from building the intent, starting the app or notifying the listener
            // ends here as failure.
            return false;
        }

    }

    @Override
    public void like(HashMap data) {

    }

    @Override
    public void login(KaSocialNetworkProviderInterface.KaSocialNetworkProviderLoginResult loginResult) {
        super.login(loginResult);
    }

    @Override
    public void logout(KaSocialNetworkProviderInterface.KaSocialNetworkProviderLoginResult result) {
        super.logout(result);
    }

    @Override
    public KaSocialNetworkProvider startProvider(Context context, HashMap data) {
        // Stores the context in the base class and returns this same object.
        super.startProvider(context, data);
        return this;
    }

	// Logs the call before starting the activity; does nothing for a null intent
	public static void safeDkStartActivity(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if(intent == null){
            return;
        }
		context.startActivity(intent);
	}

    @Override
    public void setListener(KaSocialNetworkActionResultInterfaceListener lis) {
        listener = lis;
    }
}
