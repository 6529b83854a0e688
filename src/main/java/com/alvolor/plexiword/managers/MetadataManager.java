/*
 * Gathers a snapshot of user, device and game details into a map keyed by readable labels. The
 * constructor starts an asynchronous advertising-id lookup and reads the package's first install
 * time. getMetaData combines these with fields of the User and the active puzzle from GameHandler,
 * so setUser and setGameHandler must be called before it. Values that are unavailable are written
 * as "N/A".
 */
package com.alvolor.plexiword.managers;

import android.content.Context;
import android.os.AsyncTask;

import com.alvolor.plexiwordandroid.R;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.kaUDID;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.utils.Log;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class MetadataManager {
    /**
     * These labels are the keys of the map getMetaData returns.
     */
    final String testDeviceKey = "Is Test Device";
    final String lifetimeValueKey = "Life time Value";
    final String lifetimeIapKey = "Life time IAP";
    final String lifetimeAdsKey = "Life time Ads";
    final String iapRevenueKey = "IAP Revenue in Last 90 days";
    final String adsRevenueKey = "Ads Revenue in Last 90 days";
    final String timeSinceIapKey = "Time since last IAP";
    final String timeSinceAdsKey = "Time since last Ads";
    final String lastIapAmountKey = "Last IAP Amount";
    final String currentBalanceKey = "Current Balance";
    final String levelsCompletedKey = "Current Number of Levels Completed";
    final String udidKey = "UDID";
    final String advertisingIdKey = "Advertising Identifier";
    final String facebookIdKey = "FacebookID";
    final String currentPuzzleKey = "Current Puzzle";

    private User user;
    private Context context;
    /**
     * Set by the background task and null until it finishes; getMetaData reports "N/A" in the
     * meantime.
     */
    private String advertisingId = null;
    private String appName;
    /**
     * Stays 0 if the package lookup fails.
     */
    private long firstInstallTime;

    private GameHandler gameHandler;

    public MetadataManager(Context context) {
        this.context = context;
        this.appName = context.getString(R.string.app_name);

        loadAdvertisingId();

        try {
            // Looked up by a fixed package name rather than the context's own. A failure is logged
            // and leaves the field at 0.
            firstInstallTime = context.getPackageManager().getPackageInfo("com.alvolor.plexiwordandroid", 0).firstInstallTime;
        } catch (Exception e) {
            Log.e("MetaDataManager", e.getMessage());
        }
    }

    /**
     * The lookup runs off the main thread in doInBackground, and onPostExecute stores the result
     * back on the main thread.
     */
    private void loadAdvertisingId() {
        AsyncTask<Void,Void,String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Any failure while fetching leaves adInfo null.
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.printStackTrace(e);
                } catch (GooglePlayServicesRepairableException e) {
                    Log.printStackTrace(e);
                } catch (IOException e) {
                    Log.printStackTrace(e);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
                // With adInfo null, the resulting NullPointerException is caught and the task
                // returns null instead of crashing.
                try {
                    String id =  adInfo.getId();
                    return id;
                } catch (NullPointerException e) {
                    Log.printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String aString) {
                advertisingId = aString;
            }
        };
        task.execute();
    }

    /**
     * A raw HashMap whose values mix Strings, numbers and booleans.
     */
    public HashMap getMetaData() {

        HashMap metaData = new HashMap();

        metaData.put(testDeviceKey, AppInfo.debuggable());

        // Lifetime value is the IAP amount combined with the video-ad amount through add, stored
        // as its string form.
        metaData.put(lifetimeValueKey, "" + user.mLifetimeValueFromInAppPurchases.add(user.mLifetimeValueFromVideoAds));
        metaData.put(lifetimeIapKey, user.mLifetimeValueFromInAppPurchases);
        metaData.put(lifetimeAdsKey, "" + user.mLifetimeValueFromVideoAds);
        metaData.put(iapRevenueKey, user.inAppPurchaseValueLast90Days());
        metaData.put(adsRevenueKey, user.watchVideoAdValueLast90Days());
        // Elapsed time since the last purchase or video ad, or "N/A" when there has never been
        // one.
        metaData.put(timeSinceIapKey, user.mLastInAppPurchaseDate == null ? "N/A" : KaTimeStampManager.timeBetweenDate(new Date(), user.mLastInAppPurchaseDate));
        metaData.put(timeSinceAdsKey, user.mLastWatchVideoAdDate == null ? "N/A" : KaTimeStampManager.timeBetweenDate(new Date(), user.mLastWatchVideoAdDate));
        metaData.put(lastIapAmountKey, user.mLastInAppPurchaseAmount);
        metaData.put(currentBalanceKey, user.getHardCoins());

        // The active puzzle's word, or "N/A" when no puzzle is active.
        metaData.put(currentPuzzleKey, gameHandler.getThemedPuzzleHandler().getActivePuzzle() != null ? gameHandler.getThemedPuzzleHandler().getActivePuzzle().getWord() : "N/A");

        // Levels completed is the count of all solved puzzles.
        metaData.put(levelsCompletedKey, user.getAllSolvedPuzzles().size());
        metaData.put(udidKey, kaUDID.getInstance(context).getAndroidId());
        metaData.put(advertisingIdKey, advertisingId == null ? "N/A" : advertisingId);
        // The profile is read only once the SDK is initialized. Before that, or when there is no
        // current profile, the value is "N/A".
        if (FacebookSdk.isInitialized()) {
            metaData.put(facebookIdKey, Profile.getCurrentProfile() != null ?  Profile.getCurrentProfile().getId() : "N/A");
        } else {
            metaData.put(facebookIdKey, "N/A");
        }
        return metaData;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setGameHandler(GameHandler gameHandler) {
        this.gameHandler = gameHandler;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
