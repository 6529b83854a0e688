package com.alvolor.sharedlibs.purchasing.amazon;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the Amazon Appstore: the Appstore app when it is installed, else the
 * store's web page.
 */
public class Market {
	private static final String APPSTORE_URI = "amzn://apps/android?p=";
	private static final String WEB_URL = "http://www.amazon.com/gp/mas/dl/android?p=";

	/**
	 * @param listener told whether the page could be opened; may be null
	 */
	public static void launch(Context context, String packageName, IMarketEventsListener listener) {
		try {
			context.startActivity(viewIntent(APPSTORE_URI + packageName));
		} catch (ActivityNotFoundException e) {
			try {
				context.startActivity(viewIntent(WEB_URL + packageName));
			} catch (ActivityNotFoundException e2) {
				if (listener != null) {
					listener.marketFailedToOpen();
				}
				return;
			}
		}

		if (listener != null) {
			listener.marketSuccessfullyOpened();
		}
	}

	private static Intent viewIntent(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Callers may pass an application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
