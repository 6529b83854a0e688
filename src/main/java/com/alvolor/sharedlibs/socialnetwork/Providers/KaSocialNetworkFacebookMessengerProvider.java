/*
 * Shares a photo through the Facebook Messenger SDK and reports the outcome once the host passes
 * back the activity result. uploadPhoto parses the photo entry as a Uri and starts the share with
 * request code 5437. respondToActivityResult claims that same code and tells the action listener
 * whether the result was RESULT_OK. setListener must be called before that result arrives.
 */
package com.alvolor.sharedlibs.socialnetwork.Providers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActionInterface;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActivityResultInterface;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

public class KaSocialNetworkFacebookMessengerProvider extends KaSocialNetworkProvider implements KaSocialNetworkActionInterface, KaSocialNetworkActivityResultInterface{

	private KaSocialNetworkActionResultInterfaceListener listener;
	
	@Override
	public String getProviderName() {
		return "FacebookMessenger";
	}

	@Override
	public boolean isAvailable() {
		// Availability depends only on whether a fixed app package is installed, as checked by the
		// base class helper.
		return hasProviderInstalled(mContext, "com.facebook.orca");
	}
	
	@Override
	public boolean isLoggedIn() {
		// Always reports logged in, so callers never put a login step before sharing through this
		// provider.
		return true;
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
		
		Uri photoUri = null;
		
		// A missing photo entry, a non-String value or a parse failure is caught and logged, and
		// leaves photoUri null, so the method returns false without sharing.
		try{
			photoUri = Uri.parse((String)data.get("photo"));
		}catch(Exception e){
			Log.e("Facebook", "Error url " + e.getMessage());
			Log.printStackTrace(e);
		}
		
		if (photoUri != null){
			ShareToMessengerParams shareToMessengerParams =
				    ShareToMessengerParams.newBuilder(photoUri, "image/*")
					    .build();
			// This request code must match the one checked in respondToActivityResult.
			MessengerUtils.shareToMessenger(this.getActivity(), 5437, shareToMessengerParams);
			
			return true;
		}
		
		return false;
	}

	@Override
	public void like(HashMap data) {
		
	}

	@Override
	public boolean respondToActivityResult(FragmentActivity activity,
			int requestCode, int resultCode, Intent data){
		// A result for this request code counts as a successful share only when resultCode is
		// RESULT_OK; a cancelled or failed share is reported as a failure.
		if(requestCode == 5437/* this is the requestCode you passed into shareToMessenger(...) */) {
			
			Log.e("FBM", "didUploadPhoto=== " + requestCode + " " + resultCode + " ");
			
			listener.didUploadPhoto(this, resultCode == Activity.RESULT_OK, "");
			
			// Returning true stops KaSocialNetworkUserProfile from offering this result to the
			// other providers.
			return true;
		}
		
		return false;
	}

	@Override
	public String providerUnavailableMessage() {
		return "Facebook Messenger is not installed";
	}

}
