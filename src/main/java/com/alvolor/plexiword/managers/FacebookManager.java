/*
 * Wraps a kaFacebookManager that initFacebook creates on first use and binds to the current
 * Activity. Most other methods return quietly while it is null, so initFacebook has to run first.
 * The class also owns an FBAppEventsManager, which initFBEventsManager builds using a flag from
 * the config's features. The current puzzle is kept as a weak reference, forwarded to that events
 * manager and used when sharing. Consent from KaUserConsentManager is pushed into the Facebook
 * manager when it is created and again on later updates.
 */
package com.alvolor.plexiword.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.kaFacebookManager.kaFacebookManager;
import com.alvolor.kaFacebookManager.kaFacebookRequestPost;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.facebookutil.KaFacebookBridge;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;

public class FacebookManager implements KaUserConsent {

    /**
     * Weak, so this manager never keeps a puzzle alive; every reader has to handle get() returning
     * null.
     */
    private WeakReference<Puzzle> puzzle;
    private kaFacebookManager facebookManager;

    private FBAppEventsManager fbEventsManager;

    /**
     * Needs to be set through setConfig before initFBEventsManager, or purchase logging stays off.
     */
    private PlexiwordConfig config;

    public void addListener(String eventName, EventListener listener) {
        if (facebookManager == null) {
            return;
        }
        facebookManager.eventCenter.addListener(eventName, listener);
    }

    public void initFBEventsManager(Activity activityRef) {
        // Any existing events manager is unsubscribed and discarded first, so repeated calls never
        // leave two instances listening.
        if (fbEventsManager != null) {
            removeFBEventsListeners(activityRef);
        }
        boolean logCoinIap = false;
        // Purchase logging is on only when the feature value is the string "1". A null config, a
        // missing key or any other failure here is swallowed and leaves it off.
        try {
            logCoinIap = config.getFeatrues().getString(FeatureManager.FACEBOOK_IAP_LOGGING).equals("1");
        } catch (Exception e) {

        }

        // The new instance starts with no puzzle. Call setPuzzle after this, or shares go unlogged
        // until the next setPuzzle.
        fbEventsManager = new FBAppEventsManager(activityRef, logCoinIap);
    }

    public void initFacebook(Activity activityRef) {
        // The first call creates the manager and registers it with the bridge. Later calls only
        // rebind it, and only when a different Activity instance (by reference) is passed.
        if (facebookManager == null) {
            Log.i("FRIENDS", activityRef.toString());
            facebookManager = new kaFacebookManager(activityRef);
            // Consent is read once at creation; later changes come through
            // updateUserDidProvideConsent.
            facebookManager.updateUserDidProvideConsent(KaUserConsentManager.getSharedInstance().hasConsent(this));
            KaFacebookBridge.defaultBridge().setKaFacebookManager(facebookManager);
        } else if (facebookManager.getActivity() != activityRef) {
            facebookManager.setActivity(activityRef);
        }
    }

    public boolean isLoggedIn() {
        if (facebookManager == null) {
            return false;
        }
        return kaFacebookManager.isLoggedIn();
    }

    public void login() {
        if (facebookManager == null) {
            return;
        }

        // A display event goes out on the default center before the login flow starts.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.facebook.display");
        facebookManager.login();
    }

    public void logout() {
        if (facebookManager == null) {
            return;
        }

        facebookManager.logout();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookManager == null) {
            return;
        }

        facebookManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        if (facebookManager == null) {
            return;
        }

        // Passes the resource id of the app id string, not the string itself.
        facebookManager.onResume(R.string.app_id);
    }

    /**
     * fbEventsManager must be non-null here; initFBEventsManager checks this before calling.
     */
    public void removeFBEventsListeners(Activity activityRef) {
        fbEventsManager.removeAllListeners();
        fbEventsManager = null;
    }

    public void removeListener(String eventName, EventListener listener) {
        if (facebookManager == null) {
            return;
        }
       facebookManager.eventCenter.removeListener(eventName, listener);
    }

    public void setActivity(Activity activityRef) {
        if (facebookManager == null) {
            return;
        }

        if (facebookManager.getActivity() != activityRef) {
            facebookManager.setActivity(activityRef);
        }
    }

    /**
     * The puzzle is forwarded to the current events manager if one exists; an events manager
     * created later does not receive it.
     */
    public void setPuzzle(WeakReference<Puzzle> puzzle) {
        this.puzzle = puzzle;
        if (fbEventsManager != null) {
            fbEventsManager.setPuzzle(puzzle);
        }

    }

    public void sharePuzzle() {
        if (facebookManager == null) {
            return;
        }

        // A share is posted only while the weakly held puzzle is still alive.
        if (puzzle != null && puzzle.get() != null) {
            kaFacebookRequestPost postData = new kaFacebookRequestPost();
            postData.setName("Help me guess this word!");
            postData.setCaption("Plexiword");

            // Uri.encode percent-encodes the title so it can sit inside the query string.
            String redirectURL = Uri.encode("Help me guess this word!");

            // The encoded image URL is used in the link query; the plain URL is the picture URL.
            String imageShareURL = Uri.encode(puzzle.get().getFacebookShareImageUrl());
            // Each query value is encoded on its own. The description includes the word's length,
            // so a 5-letter word gives "Help me guess this 5 letter word...".
            postData.setLink("http://share.example/facebook/shareLink.php?&title=" + redirectURL + "&facebookAppId=YOUR_FACEBOOK_APP_ID&imageUrl=" + imageShareURL + "&redirectUrl=" + Uri.encode("http://redirect.example/app") + "&description=" + Uri.encode("Help me guess this " + puzzle.get().getWord().length() + " letter word. Download Plexiword to join the puzzle fun!"));
            postData.setPictureUrl(puzzle.get().getFacebookShareImageUrl());

            // Posting goes through the shared bridge, which initFacebook gave this manager's
            // instance.
            KaFacebookBridge.defaultBridge().uploadPhoto(postData);
        }
    }

    public PlexiwordConfig getConfig() {
        return config;
    }

    public FBAppEventsManager getFbEventsManager() {
        return fbEventsManager;
    }

    public WeakReference<Puzzle> getPuzzle() {
        return puzzle;
    }

    public void setConfig(PlexiwordConfig config) {
        this.config = config;
    }

    /* KaUserConsent Interface Methods */
    @Override
    public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
        this.facebookManager.updateUserDidProvideConsent(userDidProvideConsent);
    }
}
