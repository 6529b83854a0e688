/*
 * Declares provider actions that take loosely typed HashMap arguments, plus a listener that a
 * provider calls back with the outcome of a photo upload.
 */
package com.alvolor.sharedlibs.socialnetwork.Core;

import java.util.HashMap;

public interface KaSocialNetworkActionInterface {
	void setListener(KaSocialNetworkActionResultInterfaceListener listener);
	void updateStatus(HashMap data);
	boolean uploadPhoto(HashMap data);
	void like(HashMap data);
	
	interface KaSocialNetworkActionResultInterfaceListener {
		void didUploadPhoto(KaSocialNetworkActionInterface action, boolean success, String messsage);
	}
	
}
