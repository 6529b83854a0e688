/*
 * Posts a photo link to Facebook through the shared KaFacebookBridge and learns about login
 * completion from an event bus. startProvider must run first: it fetches the bridge that
 * isLoggedIn, login and logout use, and it subscribes to the login event. login stores the
 * callback and asks the bridge to log in. When the login event later arrives with a true login
 * flag, the stored callback is called once and then cleared.
 */
package com.alvolor.sharedlibs.socialnetwork.Providers;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.kaFacebookManager.kaFacebookRequestPost;
import com.alvolor.sharedlibs.facebookutil.KaFacebookBridge;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActionInterface;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

public class KaSocialNetworkFacebookProvider extends KaSocialNetworkProvider implements KaSocialNetworkActionInterface, EventListener {

	private KaFacebookBridge bridge;
	private KaSocialNetworkActionResultInterfaceListener listener;
	/**
	 * This is the pending login callback, held only from login until the first login event whose
	 * flag is true.
	 */
	private KaSocialNetworkProviderLoginResult loginResult;
	
	@Override
	public String getProviderName() {
		return "Facebook";
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isLoggedIn(){
		Log.e("fbfb", "" + bridge.isLoggedIn());
		return bridge.isLoggedIn();
	}

	@Override
	public void setListener(KaSocialNetworkActionResultInterfaceListener listener) {
		this.listener = listener;
		
	}

	@Override
	public void updateStatus(HashMap data) {
		
	}

	@Override
	public boolean uploadPhoto(HashMap data) {
		
		// Returns false without posting when not logged in; this method does not start a login.
		if(!isLoggedIn()){
			return false;
		}
		
		// A missing entry turns into the text null through string concatenation; for example,
		// shareMessage "Hi" with no downloadMessage gives "Hi null".
		String message = (String)data.get("shareMessage") + " " + (String)data.get("downloadMessage");
		String photoUrl = (String)data.get("facebookUrl");
		
		kaFacebookRequestPost post = new kaFacebookRequestPost();
		
		 post.setName("Help me guess this word!");
	     post.setCaption("Plexiword");
	     post.setLink("https://share.example/app");
	     post.setPictureUrl(photoUrl);
	     post.setDescription(message);
		     
	     // This class never calls didUploadPhoto, so true only means the post was handed to the
	     // bridge.
	     KaFacebookBridge.defaultBridge().uploadPhoto(post);
	        
		return true;
	}

	@Override
	public void like(HashMap data) {
		
	}

	@Override
	public KaSocialNetworkProvider startProvider(Context context, HashMap data) {
		super.startProvider(context, data);
		
		bridge = KaFacebookBridge.defaultBridge();
		// This event name must match the one onEvent compares against.
		EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.facebook.login", this);
		
		return this;
	}

	@Override
	public String providerUnavailableMessage() {
		return "Facebook is not installed";
	}

	@Override
	public void onEvent(@NonNull Event event) {
		if(event.getName().equals("com.alvolor.plexiword.event.facebook.login")){
			Bundle bundle = (Bundle)event.getUserData();

			boolean loggedIn = bundle.getBoolean("login");

			// A false login flag leaves the callback stored, waiting for a later event whose flag
			// is true.
			if(loginResult != null && bundle.getBoolean("login")){
				loginResult.kaSocialNetworkProviderLoginResult(this, true, "");
				// Cleared so that a later login event cannot call the same callback a second time.
				loginResult = null;
			}
		}
	}

	@Override
	public void login(KaSocialNetworkProviderLoginResult loginResult) {
		this.loginResult = loginResult;
		bridge.login();
	}

	@Override
	public void logout(KaSocialNetworkProviderLoginResult loginResult) {
		// The loginResult callback is not called here.
		bridge.logout();
	}

}
