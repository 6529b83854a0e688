/*
 * Manages a list of data network providers and initializes them once both the server time and a
 * live activity are available. Providers are sorted by device API level: initializeProviders
 * handles those whose highest supported version is at least the device level, and
 * manualInitializeProviders handles the rest. If initializeProviders finds a prerequisite missing,
 * it marks itself pending and runs again on a "timeStampUpdated" event or the next setActivity
 * call. The manager is also each provider's data source for server time. Call setContext before
 * addProvider, because addProvider hands each provider the context held at that moment.
 */
package com.alvolor.sharedlibs.kaDataNetworks.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.kaDataNetworks.providers.kaDataNetworkBaseModel;
import com.alvolor.sharedlibs.networkutil.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KaDataNetworkManager implements  kaDataNetworkBaseModel.kaDataNetworkBaseModelDataSource, EventListener {

    /**
     * Identifiers are unique here, because addProvider drops any provider whose id is already
     * present.
     */
    private List<kaDataNetworkBaseModel> providers = new ArrayList<kaDataNetworkBaseModel>();
    private Context context;
    /**
     * Held weakly, so the manager does not keep the activity alive; initialization needs get() to
     * return non-null.
     */
    private WeakReference<Activity> activityRef;
    private NetworkUtil networkUtil;
    /**
     * Updated by the NetworkUtil connect and disconnect events registered in setContext.
     */
    private boolean networkConnected;
    private Date serverTime;
    /**
     * Set when initializeProviders lacked server time or an activity, so a later event or
     * setActivity call can retry.
     */
    private boolean needsInitialization = false;
    /**
     * The device API level, compared with each provider's highest supported version to choose
     * between the two passes.
     */
    private int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Optional; every callback is skipped while it is null.
     */
    public KaDataNetworkManagerListener listener;

    public interface KaDataNetworkManagerListener {
        void didAttemptInitializeDataNetworkProvider(kaDataNetworkBaseModel provider);
        void didInitializeDataNetworkProvider(kaDataNetworkBaseModel provider);
        void didInitializeDataNetworkProviderManually(kaDataNetworkBaseModel provider);
        void didFailInitializeDataNetworkProvider(kaDataNetworkBaseModel provider);
    }

    public KaDataNetworkManager() {
        // Registers in the default event center so a server time update can retry a pending
        // initialization.
        EventCenter.defaultCenter().addListener("timeStampUpdated", this);
    }

    /**
     * A provider whose id is already present is ignored, and the existing one is left untouched.
     */
    public void addProvider(kaDataNetworkBaseModel provider) {
        kaDataNetworkBaseModel existingProvider = providerById(provider.getIdentifier());
        if (existingProvider == null) {
            provider.setDataSource(this);
            provider.setContext(context);
            providers.add(provider);
        }
    }

    /**
     * Linear search by identifier; returns null when no provider matches.
     */
    public kaDataNetworkBaseModel providerById(String identifier) {
        for (kaDataNetworkBaseModel provider : providers) {
            if (provider.getIdentifier().equals(identifier)) {
                return provider;
            }
        }
        return null;
    }

    public void initializeProviders() {
        // The server time is read again on every call and stored, so getServerTime returns the
        // latest value.
        serverTime = KaTimeStampManager.getInstance().getCurrentServerTime();
        if (serverTime == null || activityRef == null || activityRef.get() == null) {
            needsInitialization = true;
            return;
        }
        needsInitialization = false;
        for (kaDataNetworkBaseModel provider : providers) {
            // With a highest version of 30, a device at level 29 or 30 is handled in this pass,
            // while a device at level 31 is left to manualInitializeProviders.
            if (provider.isEnabled() && provider.getHighestSupportedVersion() >= sdkVersion) {
                // The provider decides from its last initialized date whether its frequency allows
                // another run.
                if (provider.shouldInitializeByFrequency(provider.getLastInitializedDate())) {
                    if (listener != null) {
                        listener.didAttemptInitializeDataNetworkProvider(provider);
                    }
                    // The attempt callback fires before initialize, and exactly one of the success
                    // or failure callbacks fires after it.
                    boolean success = provider.initialize(activityRef.get());
                    if (listener != null && success) {
                        listener.didInitializeDataNetworkProvider(provider);
                    } else if (listener != null && !success) {
                        listener.didFailInitializeDataNetworkProvider(provider);
                    }
                }
            }
        }
    }

    public void manualInitializeProviders() {
        serverTime = KaTimeStampManager.getInstance().getCurrentServerTime();
        // Unlike initializeProviders, a missing prerequisite here returns without setting
        // needsInitialization, so nothing retries this pass.
        if (serverTime == null || activityRef == null || activityRef.get() == null) {
            return;
        }
        needsInitialization = false;
        for (kaDataNetworkBaseModel provider : providers) {
            if (provider.isEnabled() && provider.getHighestSupportedVersion() < sdkVersion) {
                if (provider.shouldInitializeByFrequency(provider.getLastInitializedDate())) {
                    if (listener != null) {
                        listener.didAttemptInitializeDataNetworkProvider(provider);
                    }
                    boolean success = provider.initialize(activityRef.get());
                    if (listener != null && success) {
                        // A success in this pass uses its own callback, while a failure uses the
                        // same callback as the automatic pass.
                        listener.didInitializeDataNetworkProviderManually(provider);
                    } else if (listener != null && !success) {
                        listener.didFailInitializeDataNetworkProvider(provider);
                    }
                }
            }
        }
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED)) {
            networkConnected = true;
        } else if (event.getName().equals(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED)) {
            networkConnected = false;
        } else if (event.getName().equals("timeStampUpdated") && needsInitialization) {
            initializeProviders();
        }
    }

    public void setActivity(Activity activity) {
        // Replaces the activity reference and, if a run was deferred, retries it straight away.
        this.activityRef = new WeakReference<>(activity);
        if (needsInitialization) {
            initializeProviders();
        }
    }

    /**
     * Stores the context, subscribes to NetworkUtil's connect and disconnect events, and then
     * calls register.
     */
    public void setContext(Context context) {
        this.context = context;
        this.networkUtil = NetworkUtil.getInstance(context);
        this.networkUtil.eventCenter().addListener(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED, this);
        this.networkUtil.eventCenter().addListener(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED, this);
        this.networkUtil.register();
    }

    public void optOut() {
        for (kaDataNetworkBaseModel provider : providers) {
            // Only enabled providers that have a last initialized date are asked to opt out.
            if (provider.isEnabled() && provider.getLastInitializedDate() != null) {
                provider.optOut();
            }
        }
    }

    @Override
    public Date getServerTime() {
        // Null until an initialize call has read the server time.
        return serverTime;
    }
}
