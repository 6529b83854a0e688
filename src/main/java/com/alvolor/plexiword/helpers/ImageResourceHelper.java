/*
 * Turns a drawable resource name into its id by looking it up in the app's own package, giving 0
 * for null, empty or unresolvable names.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;

public class ImageResourceHelper {
	public static int imageResourceId(Context context, String resourceName){
		if (resourceName == null || resourceName.equals("")){
			return 0;
		}
		int returnVal = 0;
		try {
			returnVal = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		}
		catch (Exception e){
			//if the resource doesn't exist, return 0
		}
		return returnVal;
	}
	
	
}
