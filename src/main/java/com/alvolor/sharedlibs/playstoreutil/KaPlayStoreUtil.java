/*
 * Opens a store page. If an installed activity whose package name contains "android" can view the
 * given store URI, that activity is launched directly; otherwise the web URL is opened with a
 * generic view intent.
 */
package com.alvolor.sharedlibs.playstoreutil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import java.util.List;

public class KaPlayStoreUtil {
	public static void launchPlayStore(Activity activity, String developerPageStoreID, String webUrl)
    {
		// A null activity makes the call a no-op, because every later step needs its package
		// manager and startActivity.
		if ( activity == null ){
			return;
		}
		
		//TAG: Check if market is on the device, if not open in a web browser.
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(developerPageStoreID));
    	// Flags of 0 add no extra match conditions; the list is empty when nothing can handle the
    	// URI, which leads to the web fallback.
    	List<ResolveInfo> otherApps = activity.getPackageManager().queryIntentActivities(intent, 0);
    	ComponentName componentName = null;
    	for (ResolveInfo otherApp : otherApps) {
    		// take the first handler whose package name contains "android"
    		ActivityInfo activityInfo = otherApp.activityInfo;
    		ApplicationInfo applicationInfo = activityInfo.applicationInfo;
    		String packageName = applicationInfo.packageName;
    		if(packageName.contains("android")) {
    			componentName = new ComponentName(applicationInfo.packageName, activityInfo.name);
    			break;
    		}
    	}
	
    	if (componentName != null) {
    		Intent launchIntent = new Intent();
    		// Setting the component explicitly sends the intent to the chosen handler instead of
    		// letting the system pick among all matches.
    		launchIntent.setComponent(componentName);
    		launchIntent.setData(Uri.parse(developerPageStoreID));
    		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            safedk_Activity_startActivity(activity, launchIntent);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            safedk_Activity_startActivity(activity, intent);
        }
    }

	// Logs the call through SafeDK and starts the activity if an intent is given.
	public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
		// The logged text is fixed and does not include the intent.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}
}
