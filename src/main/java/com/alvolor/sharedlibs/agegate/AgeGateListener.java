package com.alvolor.sharedlibs.agegate;

import java.util.ArrayList;

/**
 * Receives the age gate's outcomes: a remove-ads offer or restricting ads.
 */
public interface AgeGateListener {
	// show the remove ads popup
	public void showRemoveAdsPopup();
	// enable only the Google approved ad providers
	public void enableOnlyGoogleApprovedAds( ArrayList<Class> gameAdProviders);
}
