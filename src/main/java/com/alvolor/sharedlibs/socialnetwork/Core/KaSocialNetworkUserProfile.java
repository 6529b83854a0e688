/*
 * Loads social network providers by class name, keeps them in a map keyed by identifier, and
 * routes calls from the host activity to them. initialize must run before the lifecycle and lookup
 * methods, because it creates the map, the two lists and the loader that those methods use.
 * Lookups turn a class name into its Class and use that class's simple name as the key, so a
 * provider is found only when its identifier equals that simple name. Login and photo upload
 * results come back from providers through callbacks to the single
 * KaSocialNetworkUserProfileListener, which hears only successes; failures are just logged.
 */
package com.alvolor.sharedlibs.socialnetwork.Core;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alvolor.sharedlibs.socialnetwork.Providers.KaSocialNetworkProvider;
import com.alvolor.sharedlibs.utils.ClassLoaderUtil;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the datasource every loaded provider uses to get the activity, and as the action
 * listener that receives upload results.
 */
public class KaSocialNetworkUserProfile implements KaSocialNetworkProvider.KaSocialNetworkProviderActivityDataSource,
	KaSocialNetworkActionInterface.KaSocialNetworkActionResultInterfaceListener{

	/**
	 * Values are whatever startProvider returned, which is not necessarily the instance the loader
	 * created.
	 */
	private HashMap<String, KaSocialNetworkProviderInterface> providers;
	/**
	 * These hold the providers that also implement the lifecycle or activity-result interfaces, in
	 * load order; one provider can be in both lists.
	 */
	private ArrayList<KaSocialNetworkActivityLifeCycleInterface> lifeCycleProviders;
	private ArrayList<KaSocialNetworkActivityResultInterface> activityResultProviders;
	private KaSocialNetworkUserProfileListener userProfileListener;
	/**
	 * Held weakly so that this object does not keep a destroyed activity alive; getActivity
	 * returns null once the activity has been collected.
	 */
	private WeakReference<FragmentActivity> activityReference;
	private static String logTag = "SocialNtwrkUsrPrfile";

	private ClassLoaderUtil<KaSocialNetworkProvider> providerLoader;

	/**
	 * Each description map is read for an identifier, which is a class name inside the providers
	 * package, and an extra_data map that is passed to startProvider. A repeated identifier
	 * replaces the earlier map entry, while both instances stay in the lists.
	 */
	public void initialize(Context context, ArrayList<HashMap<String,Object>> providersDescription){

		// Calling initialize again throws away the providers loaded before, because these
		// collections are replaced.
		providers = new HashMap<>();
		lifeCycleProviders = new ArrayList<>();
		activityResultProviders = new ArrayList<>();
		providerLoader = new ClassLoaderUtil<>();

		for (HashMap<String,Object> map : providersDescription) {
			KaSocialNetworkProvider provider =  providerLoader.loadInstance(ClassLoaderUtil.KA_SOCIAL_NETWORK_PROVIDERS_PACKAGE_NAME, (String)map.get("identifier"), KaSocialNetworkProvider.class);

			// Classes that fail to load are logged and skipped, so the map can end up with fewer
			// entries than the description list.
			if(provider == null){
				Log.e(logTag, "NULL : " + map.get("identifier"));
				continue;
			}
			// The datasource is assigned before startProvider runs, so the provider already has
			// its path back to this object's activity during startup.
			provider.datasource = this;
			KaSocialNetworkProvider newProvider = provider.startProvider(context, (HashMap)map.get("extra_data"));

			providers.put((String)map.get("identifier"), newProvider);

			// These instanceof checks decide which host callbacks each provider receives.
			if(newProvider instanceof KaSocialNetworkActivityLifeCycleInterface){
				lifeCycleProviders.add((KaSocialNetworkActivityLifeCycleInterface)newProvider);
			}

			if(newProvider instanceof KaSocialNetworkActivityResultInterface){
				activityResultProviders.add((KaSocialNetworkActivityResultInterface)newProvider);
			}
		}

	}
	
	/**
	 * Each lifecycle method passes the call to the lifecycle providers in load order; the host
	 * activity must call each one from its matching callback.
	 */
	public void onCreate(FragmentActivity activity){
		for(KaSocialNetworkActivityLifeCycleInterface providerLifeCycle : lifeCycleProviders){
			providerLifeCycle.onCreate(activity);
		}
	}

	public void onStart(FragmentActivity activity){
		for(KaSocialNetworkActivityLifeCycleInterface providerLifeCycle : lifeCycleProviders){
			providerLifeCycle.onStart(activity);
		}
	}
	
	public void onStop(FragmentActivity activity){
		for(KaSocialNetworkActivityLifeCycleInterface providerLifeCycle : lifeCycleProviders){
			providerLifeCycle.onStop(activity);
		}
	}

	public void onPause(FragmentActivity activity){
		for(KaSocialNetworkActivityLifeCycleInterface providerLifeCycle : lifeCycleProviders){
			providerLifeCycle.onPause(activity);
		}
	}

	public void onResume(FragmentActivity activity){
		for(KaSocialNetworkActivityLifeCycleInterface providerLifeCycle : lifeCycleProviders){
			providerLifeCycle.onResume(activity);
		}
	}

	/**
	 * Offers the result to each result provider in load order and stops at the first one that
	 * claims it, so request codes must differ between providers. For example, request code 2321 is
	 * claimed by the Google provider. A false return means no provider claimed the result and the
	 * host should handle it itself.
	 */
	public boolean activityResultResponse(FragmentActivity activity, int requestCode, int resultCode, Intent data){
		for(KaSocialNetworkActivityResultInterface provider : activityResultProviders){
			if (provider.respondToActivityResult(activity, requestCode, resultCode, data) == true){
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns false both when no provider is registered under the name and when the provider
	 * reports that it is unavailable.
	 */
	public boolean isAvailable(String providerClassName){
		Class providerClass = getProviderClass(providerClassName);
		KaSocialNetworkProviderInterface provider = providers.get(providerClass.getSimpleName());
		if(provider == null){
			Log.e(logTag, "isAvailable provider " + providerClassName + " null");
			return false;
		}
		return provider.isAvailable();
	}

	/**
	 * Falls back to the literal "Unavailable" when no provider is registered under that name.
	 */
	public String getAvailabilityErrorMessage(String providerClassName){
		Class providerClass = getProviderClass(providerClassName);
		KaSocialNetworkProviderInterface provider = providers.get(providerClass.getSimpleName());
		if(provider == null){
			Log.e(logTag, "getAvailabilityErrorMessage provider " + providerClassName + " null");
			return "Unavailable";
		}
		return provider.providerUnavailableMessage();
	}

	public boolean isLoggedIn(String providerClassName){
		Class providerClass = getProviderClass(providerClassName);
		KaSocialNetworkProviderInterface provider = providers.get(providerClass.getSimpleName());
		if(provider == null){
			Log.e(logTag, "isLoggedIn provider " + providerClassName + " null");
			return false;
		}
		return provider.isLoggedIn();
	}

	/**
	 * Only a successful login reaches userProfileListener; a failure, or a success while no
	 * listener is set, is only logged.
	 */
	public void login(String providerClassName){
		Class providerClass = getProviderClass(providerClassName);
		KaSocialNetworkProviderInterface provider = providers.get(providerClass.getSimpleName());
		if(provider == null){
			Log.e(logTag, "login provider " + providerClassName + " null");
			return;
		}

		provider.login(new KaSocialNetworkProviderInterface.KaSocialNetworkProviderLoginResult() {
			@Override
			public void kaSocialNetworkProviderLoginResult(KaSocialNetworkProvider provider, boolean success, String message) {
				if(success == true && userProfileListener != null){
					userProfileListener.didFinishLoggingIn(provider, success, message);
				}else{
					Log.e(logTag, "login " + success + " " + userProfileListener);
				}
			}
		});
	}

	public void logout(String providerClassName){
		Class providerClass = getProviderClass(providerClassName);
		KaSocialNetworkProviderInterface provider = providers.get(providerClass.getSimpleName());
		if(provider == null){
			Log.e(logTag, "logout provider " + providerClassName + " null");
			return;
		}

		// The outcome of logout is not passed on to userProfileListener.
		provider.logout(new KaSocialNetworkProviderInterface.KaSocialNetworkProviderLoginResult() {
			@Override
			public void kaSocialNetworkProviderLoginResult(KaSocialNetworkProvider provider, boolean success, String message) {

			}
		});
	}

	/**
	 * Registers this object as the provider's action listener before the upload, so the later
	 * result arrives in didUploadPhoto. The returned boolean is the provider's immediate answer
	 * and is separate from that callback.
	 */
	public boolean uploadPhoto(String providerClassName, HashMap data){
		Class providerClass = getProviderClass(providerClassName);
		KaSocialNetworkProviderInterface provider = providers.get(providerClass.getSimpleName());
		if(provider == null){
			Log.e(logTag, "uploadPhoto provider " + providerClassName + " null");
			return false;
		}

		if(provider instanceof KaSocialNetworkActionInterface){
			KaSocialNetworkActionInterface actionProvider = (KaSocialNetworkActionInterface)provider;
			actionProvider.setListener(this);
			return actionProvider.uploadPhoto(data);
		}else{
			Log.e(logTag, "upload photo provider " + providerClassName + " not KaSocialNetworkActionInterface");
			return false;
		}

	}

	@Override
	public void didUploadPhoto(KaSocialNetworkActionInterface actionInterface, boolean success, String message) {
		if(success == true && userProfileListener != null){
			if(actionInterface instanceof KaSocialNetworkProvider){
				userProfileListener.didFinishSharing((KaSocialNetworkProvider)actionInterface, success, message);
			}else{
				Log.e(logTag,"didUploadPhoto " + actionInterface + " not kaSocialNetworkProvider");
			}
		}else{
			Log.e(logTag,"didUploadPhoto " + success + " " + userProfileListener);
		}
	}

	/**
	 * Resolves a name inside the providers package to a Class, whose simple name is the map key
	 * used by the lookups above.
	 */
	private Class getProviderClass(String providerName){
		return providerLoader.loadClass(ClassLoaderUtil.KA_SOCIAL_NETWORK_PROVIDERS_PACKAGE_NAME, providerName, KaSocialNetworkProvider.class);
	}

	@Override
	public FragmentActivity getActivity() {
		return this.activityReference.get();
	}

	/**
	 * Replaces the weak reference that getActivity hands to providers that use this object as
	 * their datasource.
	 */
	public void setActivity(FragmentActivity activity){
		this.activityReference = new WeakReference<>(activity);
	}

	public void setListener(KaSocialNetworkUserProfileListener listener){
		this.userProfileListener = listener;
	}

	/**
	 * success is always true when this class calls these methods, because failures are filtered
	 * out before the calls.
	 */
	public interface KaSocialNetworkUserProfileListener{
		void didFinishLoggingIn(KaSocialNetworkProvider provider, boolean success, String message);
		void didFinishSharing(KaSocialNetworkProvider provider, boolean success, String message);
	}
}
