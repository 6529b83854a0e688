/*
 * Sets out the contract a social network provider fulfils: availability and login checks, startup
 * with a context and extra data, and login and logout that report their outcome later through a
 * result callback.
 */
package com.alvolor.sharedlibs.socialnetwork.Core;

import android.content.Context;

import com.alvolor.sharedlibs.socialnetwork.Providers.KaSocialNetworkProvider;

import java.util.HashMap;

public interface KaSocialNetworkProviderInterface<T> {
	boolean isAvailable();
	boolean isLoggedIn();
	String getProviderName();
	T startProvider(Context context, HashMap data);
	String providerUnavailableMessage();
	void login(KaSocialNetworkProviderLoginResult loginResult);
	void logout(KaSocialNetworkProviderLoginResult loginResult);
	
	interface KaSocialNetworkProviderLoginResult{
		void kaSocialNetworkProviderLoginResult(KaSocialNetworkProvider provider, boolean success, String message);
	}
	
}
