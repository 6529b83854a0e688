/*
 * Tracks whether the device has a network connection and tells one listener whenever the state
 * changes. The constructor seeds the flag from a direct check, then NetworkUtil's connected and
 * disconnected events update it.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventListener;
import com.alvolor.sharedlibs.networkutil.NetworkUtil;

public class VideoAdConnectivityManager implements EventListener {
    /**
     * Readable through hasInternet; written by the constructor and each network event.
     */
    private boolean connected;
    @NonNull
    private VideoAdConnectivityManagerListener listener;

    public VideoAdConnectivityManager(@NonNull Context context, @NonNull VideoAdConnectivityManagerListener listener) {
        this.listener = listener;
        NetworkUtil networkUtil = NetworkUtil.getInstance(context);
        networkUtil.eventCenter().addListener(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED, this);
        networkUtil.eventCenter().addListener(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED, this);
        networkUtil.register();

        // Checked after listening starts, so the flag has a value before any event arrives.
        this.connected = NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * The listener is called on every event, even when the value is unchanged.
     */
    private void updateConnectivity(Boolean isConnected) {
        this.connected = isConnected.booleanValue();
        this.listener.onConnectivityChange();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED)) {
            updateConnectivity(Boolean.TRUE);
        } else if (event.getName().equals(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED)) {
            updateConnectivity(Boolean.FALSE);
        }
    }

    public boolean hasInternet() {
        return this.connected;
    }

    public interface VideoAdConnectivityManagerListener {
        void onConnectivityChange();
    }
}
