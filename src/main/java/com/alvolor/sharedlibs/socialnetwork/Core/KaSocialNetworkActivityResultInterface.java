package com.alvolor.sharedlibs.socialnetwork.Core;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * A provider that starts activities for a result.
 */
public interface KaSocialNetworkActivityResultInterface {
	/**
	 * @return true when the request code is the provider's own and the result was handled
	 */
	boolean respondToActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent data);
}
