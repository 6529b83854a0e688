/*
 * Broadcast receiver that, on each delivered broadcast, reads the currently active network from
 * the system connectivity service and forwards it to a single listener.
 */
package com.alvolor.sharedlibs.networkutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {
	/**
	 * Network connectivity change action string
	 */
	public static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Set once by the constructor; it may be null, in which case broadcasts are read and then
	 * discarded.
	 */
	private NetworkChangeListener listener = null;
	
	public NetworkChangeReceiver(NetworkChangeListener listener){
		this.listener = listener;
	}
	
	/* (non-Javadoc)
	 * see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; it is passed on unchanged, so listeners must handle
		// null.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if ( listener != null ){
			listener.onNetworkChanged(info);
		}
	}
	
	/**
	 * Callback for connectivity changes received by
	 * @see NetworkChangeReceiver
	 */
	public interface NetworkChangeListener{
		void onNetworkChanged(NetworkInfo info);
	}
}
