/*
 * Wraps Facebook login, logout, link sharing and app-event activation for one Activity, and
 * reports the results as named events. The constructor activates app events and creates a single
 * CallbackManager. Both the login and share callbacks register with it, and the hosting activity
 * must pass its results to onActivityResult, or those callbacks never fire. Results are dispatched
 * on the instance's own eventCenter. Successful logins and shares also post a fixed-name event on
 * EventCenter.defaultCenter().
 */
package com.alvolor.kaFacebookManager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.alvolor.events.EventCenter;
import com.alvolor.sharedlibs.utils.Log;

import java.util.Arrays;
import java.util.HashMap;

public class kaFacebookManager {

    private Activity activity;
    private CallbackManager callbackManager;
    private static final String[] publishPermissions = {"publish_actions"};

    public static String EventFacebookShareCompleted = "EventFacebookShareCompleted";
    public static String EventFacebookLoggedIn = "EventFacebookLoggedIn";
    public static String EventFacebookLoggedOut = "EventFacebookLoggedOut";
    public static String EventFacebookLogInFailed = "EventFacebookLogInFailed";

    public EventCenter eventCenter;

    @SuppressWarnings("WeakerAccess")
    public interface KaFacebookManagerListener {
        void onShareComplete();
        void onShareCancelled();
        void onShareFail();
    }
    public kaFacebookManager(Activity activity) {
        this.activity = activity;
        eventCenter = new EventCenter();

        AppEventsLogger.activateApp(this.activity.getApplication());
        callbackManager = CallbackManager.Factory.create();
        
        
    }

    public void login() {
        // Each call registers a fresh callback on the LoginManager singleton before starting the
        // login flow, which asks for publish permissions.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Listeners on either center receive a Bundle whose "login" key is true.
                        Bundle data = new Bundle();
                        data.putBoolean("login" , true);
                        eventCenter.dispatchEvent(kaFacebookManager.EventFacebookLoggedIn, this, data);
                        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.facebook.login", this, data);
                    }

                    // Cancel and error are not told apart: both dispatch EventFacebookLogInFailed
                    // with no data.
                    @Override
                    public void onCancel() {
                        eventCenter.dispatchEvent(kaFacebookManager.EventFacebookLogInFailed);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        eventCenter.dispatchEvent(kaFacebookManager.EventFacebookLogInFailed);
                    }
                });

        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(publishPermissions));
    }

    public void logout()
    {
        // Clearing the current token makes isLoggedIn() return false right after this call.
        LoginManager.getInstance().logOut();
        AccessToken.setCurrentAccessToken(null);
        this.eventCenter.dispatchEvent(EventFacebookLoggedOut);

    }

    public void onResume(int appID) {
        if (activity != null) {
            // Activation happens only with a non-null activity and a positive resource id.
            // getString throws Resources.NotFoundException if the id names no string resource.
            if(appID > 0){
                String FACEBOOK_APPLICATION_ID = activity.getResources()
                        .getString(appID);
                AppEventsLogger.activateApp(activity.getApplication());
            }
        }
    }

    public void shareOnFacebook(kaFacebookRequestPost post)
    {
        // A new dialog is created on each call, and its callback also registers on the shared
        // CallbackManager.
        ShareDialog shareDialog = new ShareDialog(activity);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Success dispatches with null data. onError dispatches the same event name with a
                // map holding the exception under "error", so listeners tell the two apart by that
                // key. Cancelling dispatches nothing.
                eventCenter.dispatchEvent(EventFacebookShareCompleted, null, null);
                EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.facebook.share");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("KaFB", e.getMessage());
                HashMap<String, Object> params = new HashMap<>();
                params.put("error", e);
                eventCenter.dispatchEvent(EventFacebookShareCompleted, null, params);
            }
        });

        // When the link dialog cannot be shown, nothing is displayed and no event is sent. Only
        // the post's link is used to build the content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(post.getLink()))
                    .build();
            shareDialog.show(linkContent);
        }
    }
    
    
    public static boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public Activity getActivity(){
        return this.activity;
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void setActivity(Activity activity){
        // Later login, share and onResume calls use the new activity. The CallbackManager stays
        // the same.
        this.activity = activity;
    }

    public void start(){
        login();
    }


    public void updateUserDidProvideConsent(boolean isConsentProvided){
        // Turns the SDK's automatic app-event logging on or off to match the user's consent.
        FacebookSdk.setAutoLogAppEventsEnabled(isConsentProvided);
    }
}
