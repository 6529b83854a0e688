/*
 * Wraps the shared data-network manager: it registers as that manager's listener and forwards the
 * activity, context, opt-out and config updates to it. Providers start automatically when ads are
 * enabled, or manually after a GET_ACCOUNTS permission flow that may request the permission or
 * send the user to settings. The provider callbacks log analytics. A manual start also credits the
 * user coins from the data-network IAP product, which getIapDataNetwork reads from config and
 * caches. user, analyticsManager and gameHandler must be set before these paths run.
 */
package com.alvolor.plexiword.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.NotificationSettingsHelper;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.models.IAPDataNetwork;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.kaDataNetworks.core.KaDataNetworkManager;
import com.alvolor.sharedlibs.kaDataNetworks.core.kaDataNetworkFlightSyncManager;
import com.alvolor.sharedlibs.kaDataNetworks.providers.kaDataNetworkBaseModel;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DataNetworksManager implements KaDataNetworkManager.KaDataNetworkManagerListener {
    public static final int PERMISSION_REQUEST_GET_ACCOUNTS = 111;
    private KaDataNetworkManager networkManager;
    private GameHandler gameHandler;
    private WeakReference<Activity> activityRef;

    public AnalyticsManager analyticsManager;

    /**
     * Cached only once a product with enable equal to 1 has been read. Until then every call
     * re-reads the config.
     */
    IAPDataNetwork iapDataNetwork = null;

    public User user;

    public DataNetworksManager(){
        networkManager = new KaDataNetworkManager();
        // Routes the provider callbacks below back into this object.
        networkManager.listener = this;
    }

    private void requestContactsPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, PERMISSION_REQUEST_GET_ACCOUNTS);
    }

    @Override
    public void didInitializeDataNetworkProvider(kaDataNetworkBaseModel provider) {
        Double doubleValue = provider.getEventValue() * 1000.0; // event value scaled by 1000 for integer logging
        // For example, an event value of 0.0123 becomes 12.3, and intValue truncates it to 12.
        int value = doubleValue.intValue();
        analyticsManager.logDataNetworkInitialize(provider.getIdentifier(), value, "success");
        analyticsManager.logLifeTimeValueEvent("dataNetwork", value);
    }

    @Override
    public void didInitializeDataNetworkProviderManually(kaDataNetworkBaseModel provider){
        // Relies on iapDataNetwork having been cached by getIapDataNetwork beforehand, since its
        // value is the coin amount credited.
        user.addHardCoinsAndDispatchEvent(iapDataNetwork.getValue());

        Double doubleValue = provider.getEventValue() * 1000.0; // event value scaled by 1000 for integer logging
        int value = doubleValue.intValue();
        analyticsManager.logDataNetworkInitialize(provider.getIdentifier(), value, "success");
        analyticsManager.logLifeTimeValueEvent("dataNetwork", value);
        analyticsManager.logSuccessRewardDataNetwork(iapDataNetwork);

        // Dispatched after coins and analytics, so listeners see the updated balance.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.datanetwork.manually.initialized");
    }

    public IAPDataNetwork getIapDataNetwork() {

        if (iapDataNetwork == null) {
            try {
                JSONObject iapsConfig = gameHandler.getGameConfig().getIaps();

                // The product is always read from the fixed key "12" of the IAP config.
                JSONObject dnConfig = (JSONObject) iapsConfig.get("12");

                IAPDataNetwork product = new IAPDataNetwork();

                product.setName(dnConfig.getString("name"));
                product.setId(dnConfig.getString("id"));
                product.setProductId(dnConfig.getString("productID"));

                // Set the item type
                product.setType(IAPProduct.IAPType.DATA_NETWORK);

                product.setValue(dnConfig.getInt("value"));
                product.setPrice(dnConfig.getString("price"));
                product.setOrderInUi(dnConfig.getInt("orderInUI"));
                product.setIconImage(dnConfig.getString("iconImage"));
                product.setEventValue(dnConfig.getString("eventValue"));
                product.setEnable(dnConfig.getInt("enable"));

                // A disabled product is not cached, so it is looked up again on the next call.
                if(product.getEnable() == 1){
                    iapDataNetwork = product;
                }

            } catch (Exception e) {
                // Any failure is logged, including a missing key, a wrong type or a non-object
                // entry. The cache then stays empty and null is returned.
                Log.printStackTrace(e);
            }
        }

        if (iapDataNetwork != null) {
            // The product is offered only if four checks pass: a provider matches its productId,
            // that provider is enabled, the provider's highest supported version is strictly below
            // the device SDK level, and the provider's frequency check on its last initialization
            // date allows it.
            kaDataNetworkBaseModel kaDataNetwork = networkManager.providerById(iapDataNetwork.getProductId());

            if (kaDataNetwork == null) {
                return null;
            }

            if(kaDataNetwork.isEnabled()) {
                if(kaDataNetwork.getHighestSupportedVersion() < Build.VERSION.SDK_INT) {
                    if(kaDataNetwork.shouldInitializeByFrequency(kaDataNetwork.getLastInitializedDate())) {
                        return iapDataNetwork;
                    }
                }
            }
        }
        return null;
    }

    public void initializeDataNetworks() {
        // Providers are started only for users with ads enabled. Otherwise nothing happens.
        if (user.isAdsEnabled()) {
            networkManager.initializeProviders();
        }
    }

    public boolean isReadContactsPermissionsGranted(Activity activity) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == 0;
    }

    public void manualInitializeProviders(Activity activity) {
        if (activity == null) {
            return;
        }

        if (!user.isAdsEnabled()) {
            return;
        }

        /*
         * If the build version is lower than MarshMallow(23) then permission is granted
         * with manifest.
         * */
        if (Build.VERSION.SDK_INT >= 23) {
            // The branches below are tried in order, and the first match wins.
            boolean isGrantedPermission = isReadContactsPermissionsGranted(activity);
            // true once the permission has been asked for before
            boolean hasAskedBefore = !UserDefaults.getBooleanWithDefault(activity, "getdContactsPermissionFirstAsk", true);

            // need to show permission to user
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)) {
                // Android asks for a rationale only after an earlier denial, so the permission is
                // requested again here.
                requestContactsPermission(activity);
                // Records that the permission has been requested, so the next denial leads to the
                // settings dialog instead of another request.
                UserDefaults.putBoolean(activity, "getdContactsPermissionFirstAsk", false);
            } else if (!(isGrantedPermission) && !(hasAskedBefore)) {
                requestContactsPermission(activity);
                UserDefaults.putBoolean(activity, "getdContactsPermissionFirstAsk", false);
            } else if (!(isGrantedPermission) && hasAskedBefore) {
                // The permission was denied after being requested, so the user is pointed to app
                // settings rather than asked again.
                final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.alertDialog));
                builder.setMessage("Permission to access contacts is required for email marketing. Enable contacts permission on Pictoword's App Info to continue.\nPermissions > Contacts")
                        .setTitle("Permission required");

                builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses the activity from setActivity, not the one passed to this method,
                        // so setActivity must have been called.
                        NotificationSettingsHelper.openSetting(activityRef.get());
                    }
                });

                builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.show();
            } else if (isGrantedPermission) {
                // Only this branch starts providers manually. Success then arrives through
                // didInitializeDataNetworkProviderManually.
                networkManager.manualInitializeProviders();
            }
        }
    }

    public void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        // The weak reference serves the settings button. The network manager gets the activity
        // itself.
        networkManager.setActivity(activity);
    }

    @Override
    public void didAttemptInitializeDataNetworkProvider(kaDataNetworkBaseModel provider){
        // Attempts and failures are logged with a value of 0 because no event value applies.
        analyticsManager.logDataNetworkInitialize(provider.getIdentifier(), 0, "attempt");
    }

    @Override
    public void didFailInitializeDataNetworkProvider(kaDataNetworkBaseModel provider) {
        analyticsManager.logDataNetworkInitialize(provider.getIdentifier(), 0, "fail");
    }

    /**
     * Pushes the new game config into the network manager's flight data.
     */
    public void onConfigUpdate(JSONObject gameConfig) {
        // Update Data Networks Flight Data
        kaDataNetworkFlightSyncManager.syncManagerWithFlightData(networkManager, gameConfig);
    }

    public void optOut() {
        // Delegates opt-out entirely to the network manager.
        networkManager.optOut();
    }

    public void setContext(Context context) {
        networkManager.setContext(context);
    }

    public void setGameHandler(GameHandler handler) {
        gameHandler = handler;
    }

}
