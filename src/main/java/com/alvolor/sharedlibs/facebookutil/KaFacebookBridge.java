package com.alvolor.sharedlibs.facebookutil;

import com.alvolor.kaFacebookManager.kaFacebookManager;
import com.alvolor.kaFacebookManager.kaFacebookRequestPost;

/**
 * Simple singleton class that forwards calls to the kaFacebookManager library.
 * @see com.alvolor.kaFacebookManager.kaFacebookManager
 */
public class KaFacebookBridge {

    private static KaFacebookBridge sharedBridge = null;
    /**
     * Null until setKaFacebookManager is called. login, logout and uploadPhoto call through it, so
     * it must be set first.
     */
    private kaFacebookManager facebookManager = null;

    /**
     * Get the shared bridge instance.
     * @return Returns the shared bridge instance.
     */
    public static KaFacebookBridge defaultBridge() {
        // The first call creates the instance. Later calls return that same instance.
        if (sharedBridge == null) {
            sharedBridge = new KaFacebookBridge();
        }

        return sharedBridge;
    }

    /**
     * Check whether or not the user is logged in.
     * @return True if user is logged in, otherwise false.
     */
    public boolean isLoggedIn() {
        // A static call on the library class, so it works even before a manager is set.
        return kaFacebookManager.isLoggedIn();
    }

    /**
     * Log the user in to Facebook.
     * @see com.alvolor.kaFacebookManager.kaFacebookManager#login()
     */
    public void login() {
        facebookManager.login();
    }

    /**
     * Log the user out of Facebook.
     * @see com.alvolor.kaFacebookManager.kaFacebookManager#logout()
     */
    public void logout() {
        facebookManager.logout();
    }

    public void setKaFacebookManager(kaFacebookManager manager) {
        facebookManager = manager;
    }

    /**
     * Share a post on Facebook.
     * @param post Contains information to build a form from
     */
    public void uploadPhoto(kaFacebookRequestPost post) {
        facebookManager.shareOnFacebook(post);
    }
}
