/*
 * Base class for share providers. It holds the Context given to startProvider and finds the host
 * activity through an optional datasource. Subclasses call getActivity to launch share intents,
 * getPhoto to read the photo URI from the share data, and hasProviderInstalled to test whether a
 * target package is present. The defaults report the provider as available and not logged in, give
 * no unavailable message, and make login and logout do nothing.
 */
package com.alvolor.sharedlibs.socialnetwork.Providers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkProviderInterface;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

public class KaSocialNetworkProvider implements KaSocialNetworkProviderInterface {
    /**
     * Null until startProvider runs, so subclass methods that read it depend on startProvider
     * being called first.
     */
    protected Context mContext;
    public KaSocialNetworkProviderActivityDataSource datasource;

    protected FragmentActivity getActivity() {
        // When either the datasource or its activity is missing, the state is logged and null is
        // returned; callers that start an activity on that result will throw.
        if (this.datasource != null && this.datasource.getActivity() != null) {
            return this.datasource.getActivity();
        } else {
            Log.e("KaSocialNetworkProvider", "NULL! " + this.datasource + " " + ((this.datasource != null) ? this.datasource.getActivity() : "null"));
            return null;
        }
    }

    protected Uri getPhoto(HashMap data) {
        Uri photo = null;

        try {
            // When "photo" is missing, Uri.parse throws and the "facebookUrl" entry is tried
            // instead. If that entry is missing too, the exception from the second parse escapes
            // to the caller.
            photo = Uri.parse((String) data.get("photo"));
        } catch (Exception e) {
            Log.printStackTrace(e);
            photo = Uri.parse((String) data.get("facebookUrl"));
        }

        return photo;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String providerUnavailableMessage() {
        return null;
    }

    @Override
    public String getProviderName() {
        // Fallback name built from the object's toString, for subclasses that do not override this
        // method.
        return this + " getProviderName not override";
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void login(KaSocialNetworkProviderLoginResult loginResult) {

    }

    @Override
    public void logout(KaSocialNetworkProviderLoginResult result) {

    }

    @Override
    public KaSocialNetworkProvider startProvider(Context context, HashMap data) {
        this.mContext = context;
        return this;
    }

    public boolean hasProviderInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is mapped to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public interface KaSocialNetworkProviderActivityDataSource {
        public FragmentActivity getActivity();
    }
}
