package com.alvolor.sharedlibs.networkutil;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvolor.events.EventCenter;

public class NetworkUtil implements NetworkChangeReceiver.NetworkChangeListener{
	/** 
	 * This should be the only instance of ourself 
	 */
	private static NetworkUtil instance = null;
	/**
	 * Keeps track of connected to network event 
	 */
	public static String EVENT_NETWORK_STATE_CONNECTED = "EVENT_NETWORK_STATE_CONNECTED";

	/**
	 * Keeps track of connecting to network event 
	 */
	public static String EVENT_NETWORK_STATE_CONNECTING = "EVENT_NETWORK_STATE_CONNECTING";

	/**
	 * Keeps track of disconnected to network event 
	 */
	public static String EVENT_NETWORK_STATE_DISCONNECTED = "EVENT_NETWORK_STATE_DISCONNECTED";
	
	/**
	 * Keeps track of disconnecting to network event 
	 */
	public static String EVENT_NETWORK_STATE_DISCONNECTING = "EVENT_NETWORK_STATE_DISCONNECTING";
	
	/**
	 * Keeps track of suspended network event
	 */
	public static String EVENT_NETWORK_STATE_SUSPENDED = "EVENT_NETWORK_STATE_SUSPENDED";
	
	/**
	 * Keeps track of unknown network event
	 */
	public static String EVENT_NETWORK_STATE_UNKNOWN = "EVENT_NETWORK_STATE_UNKNOWN";
	
	private Context context = null;
	private EventCenter center = null;
	private NetworkChangeReceiver receiver = null;
	private boolean registered = false;
	
	/**
	 * Special constructor to accept a Context instance
	 */
	public NetworkUtil(Context context){
		this.context = context;
		this.receiver = new NetworkChangeReceiver(this);
	}

	/**
	 * Returns a singleton instance
	 * @param context - Application Context instance
	 * @return {@link NetworkUtil} instance
	 */
	public static NetworkUtil getInstance(Context context){
		if ( instance == null ){
			instance = new NetworkUtil(context);
		}
		return instance;
	}
	
	/**
	 * Use this to determine if network is available
	 * @param context
	 * @return true if available, false otherwise
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		boolean isConnected = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
		return isConnected;
	}
	
	/**
	 * Lazily creates this instance's own event center.
	 * @return {@link EventCenter} instance
	 */
	public EventCenter eventCenter(){
		if (center == null){
			center = new EventCenter();
		}
		return center;
	}
	
	/* (non-Javadoc)
	 * see com.alvolor.sharedlibs.networkutil.NetworkChangeReceiver.NetworkChangeListener#onNetworkChanged(android.net.NetworkInfo)
	 */
	@Override
	public void onNetworkChanged(NetworkInfo info){
		if ( info == null ){
			eventCenter().dispatchEvent(EVENT_NETWORK_STATE_DISCONNECTED);
			return;
		}
		
		switch( info.getState() ){
			case CONNECTING:
				eventCenter().dispatchEvent(EVENT_NETWORK_STATE_CONNECTING);
				break;
			case CONNECTED:
				eventCenter().dispatchEvent(EVENT_NETWORK_STATE_CONNECTED);
				break;
			case DISCONNECTING:
				eventCenter().dispatchEvent(EVENT_NETWORK_STATE_DISCONNECTING);
				break;
			case DISCONNECTED:
				eventCenter().dispatchEvent(EVENT_NETWORK_STATE_DISCONNECTED);
				break;
			case SUSPENDED:
				eventCenter().dispatchEvent(EVENT_NETWORK_STATE_SUSPENDED);
				break;
			case UNKNOWN:
			default:
				eventCenter().dispatchEvent(EVENT_NETWORK_STATE_UNKNOWN);
				break;
		}
	}
	
	public void register(){
		if ( registered ){
			return ;
		}
		
		IntentFilter filter = new IntentFilter(NetworkChangeReceiver.ACTION);
		context.registerReceiver(receiver, filter);
		registered = true;
	}
	
	public void unregister(){
		if ( registered ){
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}
}
