/*
 * Signs the user in with Google Sign-In through a GoogleApiClient, and shares a photo with text by
 * sending an intent to a fixed package. onCreate must be forwarded first: it builds apiClient,
 * which onStart, login and logout use, and it tries a silent sign-in; onStart repeats that
 * attempt. The sign-in, share and error-resolution screens each use their own request code, and
 * respondToActivityResult routes their results. A sign-in result updates signedIn and answers the
 * pending login callback, and a successful share notifies the action listener. signedIn is set by
 * every sign-in result and cleared by a successful revoke.
 */
package com.alvolor.sharedlibs.socialnetwork.Providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActionInterface;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActivityLifeCycleInterface;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkActivityResultInterface;
import com.alvolor.sharedlibs.utils.Log;
import com.safedk.android.utils.Logger;

import java.util.HashMap;

public class KaSocialNetworkGooglePlusProvider extends KaSocialNetworkProvider implements KaSocialNetworkActionInterface,
GoogleApiClient.OnConnectionFailedListener, KaSocialNetworkActivityLifeCycleInterface, KaSocialNetworkActivityResultInterface{

	private KaSocialNetworkActionResultInterfaceListener actionListener;
	/**
	 * Set by login and used by the RC_SIGN_IN result, so it must be set before that result
	 * arrives.
	 */
	private KaSocialNetworkProviderLoginResult loginResult;

	/**
	 * These codes tell apart the three screens this provider launches. They must not clash with
	 * other providers' codes, because KaSocialNetworkUserProfile stops at the first provider that
	 * claims a result.
	 */
	private static final int RC_RESOLVE_ERROR = 2323;
	private static final int RC_SHARE = 2322;
	private static final int RC_SIGN_IN = 2321;


	private GoogleApiClient apiClient;


	/**
	 * Set to true on the first connection failure and not reset anywhere in this class, so later
	 * failures take no action.
	 */
	private boolean resolutionPending = false;
	/**
	 * Holds the latest sign-in result, and isLoggedIn returns it directly.
	 */
	private boolean signedIn = false;

	@Override
	public String getProviderName() {
		return "GooglePlus";
	}

	@Override
	public boolean isLoggedIn() {
		return this.signedIn;
	}

	@Override
	public void setListener(KaSocialNetworkActionResultInterfaceListener actionListener) {
		this.actionListener = actionListener;
	}

	@Override
	public void updateStatus(HashMap data) {

	}

	@Override
	public boolean uploadPhoto(HashMap data) {
		// Missing text entries appear as null in the message, because of string concatenation.
		String message = (String)data.get("shareMessage") + " " + (String)data.get("downloadMessage");

		Uri photoUrl = null;

		// A parse failure is logged and leaves photoUrl null; the share intent is still built with
		// that null value.
		try{
			photoUrl = Uri.parse((String)data.get("photo"));
		}catch(Exception e){
			Log.e("GooglePlusProvider", "google+ upload error " + e.getMessage());
		}

		// Any exception while building or launching the intent gives false. True means the share
		// screen was requested, not that the sharing finished.
		try{
			Intent shareIntent = ShareCompat.IntentBuilder.from(this.getActivity())
					.setText(message)
					.setType("image/jpeg")
					.setStream(photoUrl)
					.getIntent()
					.setPackage("com.google.android.apps.plus");

			// The result of this screen returns as RC_SHARE in respondToActivityResult.
			startActivityForResultSafely(getActivity(), shareIntent, RC_SHARE);
			return true;
        }catch (Exception e ){
            Log.e("GooglePlusProvider", e.getMessage());
            Log.printStackTrace(e);
            return false;
        }

	}

	@Override
	public void like(HashMap data) {

	}

	@Override
	public KaSocialNetworkProvider startProvider(Context context, HashMap data) {
		super.startProvider(context, data);
		return this;
	}

	// Logs the call and starts the activity only when an intent is given.
	public static void startActivityForResultSafely(ComponentActivity activity, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		// The result goes to the activity's onActivityResult, which the host must pass to
		// activityResultResponse for this provider to see it.
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public String providerUnavailableMessage() {
		return "Google+ is not installed";
	}

	@Override
	public void onCreate(FragmentActivity activity) {
		Log.e("GooglePlusProvider", "onCreate");

		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();

		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by gso.
		if(apiClient != null){
			// Detaches this provider from the previous client before replacing it, so an old
			// client no longer reports its failures here.
			apiClient.unregisterConnectionFailedListener(this);
		}
		// enableAutoManage ties connecting and disconnecting to the given activity's lifecycle,
		// and sends connection failures to onConnectionFailed on this object.
		apiClient = new GoogleApiClient.Builder(mContext)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.enableAutoManage(activity, this)
				.build();

		// Silent sign-in either finishes at once from cached credentials or finishes later through
		// the callback; both paths end in handleSignInResult.
		OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(apiClient);
		if (pendingResult.isDone()) {
			// There's immediate result available.
			handleSignInResult(pendingResult.get());
		} else {
			pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(GoogleSignInResult result) {
					handleSignInResult(result);
				}
			});
		}
	}

	@Override
	public void onStart(FragmentActivity activity) {
		// Needs the apiClient built in onCreate; it runs on every start, so signedIn is refreshed
		// each time the activity starts.
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
		if (opr.isDone()) {
			// If the user's cached credentials are valid, the OptionalPendingResult will be "done"
			// and the GoogleSignInResult will be available instantly.
			Log.e("GooglePlusProvider", "Got cached sign-in");
			handleSignInResult(opr.get());
		} else {
			// If the user has not previously signed in on this device or the sign-in has expired,
			// this asynchronous branch will attempt to sign in the user silently.  Cross-device
			// single sign-on will occur in this branch.
			Log.e("GooglePlusProvider", "onStart else");
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(GoogleSignInResult googleSignInResult) {
					handleSignInResult(googleSignInResult);
				}
			});
		}
	}

	@Override
	public void onResume(FragmentActivity activity) {

	}

	@Override
	public void onPause(FragmentActivity activity) {

	}

	@Override
	public void onStop(FragmentActivity activity) {

	}

	@Override
	public boolean respondToActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
		Log.e("GooglePlusProvider", requestCode + " " + resultCode + " " + RC_SIGN_IN);

		// The sign-in result updates signedIn and then answers the callback stored by login, which
		// is cleared afterwards, so login must come before this result.
		if(requestCode == RC_SIGN_IN){
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
			Log.e("GooglePlusProvider", "" + result.isSuccess() + " " + result.getStatus().getStatusMessage());
			loginResult.kaSocialNetworkProviderLoginResult(this, result.isSuccess(), result.getStatus().getStatusMessage());
			loginResult = null;
			Log.e("GooglePlusProvider", "TRUE");
			return true;
		}else if(requestCode == RC_SHARE){
			// Only RESULT_OK notifies the action listener; a cancelled share is still claimed, but
			// no one is told about it.
			if(resultCode == Activity.RESULT_OK){
				actionListener.didUploadPhoto(this, true, "");
				Log.e("GooglePlusProvider", "share result activity");
			}

			return true;
		}else if(requestCode == RC_RESOLVE_ERROR){
			Log.e("GooglePlusProvider", "resolve error activity result");
			return true;
		}
		Log.e("GooglePlusProvider", "FALSE");
		return false;
	}

	/**
	 * A failed or cancelled result sets signedIn to false, so isLoggedIn follows the most recent
	 * attempt.
	 */
	public void handleSignInResult(GoogleSignInResult result) {
		Log.e("GooglePlusProvider", "handleSignInResult:" + result.isSuccess() + " " + result.getStatus().getStatusMessage());
		signedIn = result.isSuccess();
	}

	@Override
	public void login(KaSocialNetworkProviderLoginResult loginResult) {
		Log.e("GooglePlusProvider", "login google");
		this.loginResult = loginResult;
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
		// The sign-in screen returns as RC_SIGN_IN and is handled in respondToActivityResult.
		startActivityForResultSafely(getActivity(), signInIntent, RC_SIGN_IN);
	}

	@Override
	public void logout(KaSocialNetworkProviderLoginResult loginResult) {
		// When the client is not connected, this returns without revoking access and without
		// calling loginResult.
		if (!apiClient.isConnected()) {
			return;
		}

		// Revoking removes the app's access to the account instead of only signing out. The
		// callback reports the status and then updates signedIn.
		Auth.GoogleSignInApi.revokeAccess(apiClient).setResultCallback(
				new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						Log.e("GooglePlusProvider", "logout " + status.isSuccess());
						loginResult.kaSocialNetworkProviderLoginResult(KaSocialNetworkGooglePlusProvider.this,
								status.isSuccess(), status.getStatusMessage());

						// For example, signedIn true with a successful status becomes false, a
						// failed revoke leaves it true, and a signedIn that is already false stays
						// false.
						if(signedIn){
							signedIn = !status.isSuccess();
						}

					}
				});
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.e("GooglePlusProvider", "onConnectionFailed ");
		// Only the first failure is handled: if it has a resolution, that screen is started with
		// RC_RESOLVE_ERROR; if not, only the flag is set.
		if (!resolutionPending) {
			if (connectionResult.hasResolution()) {
				try {
					resolutionPending = true;
					connectionResult.startResolutionForResult(this.getActivity(), RC_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution intent cannot be sent, it tries to connect again, while
					// resolutionPending stays true.
					apiClient.connect();
				}
			} else {
				resolutionPending = true;
			}
		}
	}

}
