/*
 * Decides whether the puzzle view may offer a video ad. It combines game-config flags, ad
 * readiness, purchase history and the VideoAdManager's own config and user checks. setConfig,
 * setUser and setVideoAdManager must be called before shouldShowPopup, which uses all three
 * without null checks. The activity is held only as a weak reference and is not read in this
 * class.
 */
package com.alvolor.plexiword.managers;

import android.app.Activity;

import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class VideoAdPuzzleViewNotificationManager {

    private PlexiwordConfig config;
    private WeakReference<Activity> activity;
    private User user;
    private VideoAdManager videoAdManager;

    /**
     * Returns false at the first failing check: feature flag is 0, no ad is ready, paying user
     * above the coin limit, then the manager's config check and user-setting check. Missing config
     * keys default to the flag on, a limit of 100 and the IAP rule on. originState is not used.
     */
    public boolean shouldShowPopup(String originState) {

        Log.d("VideoAdPuzzleViewNotificationManager", "shouldShowPopup(String)");

        boolean value = true;

        int puzzleVideoAdEnabledValue = 1;

        try {

            puzzleVideoAdEnabledValue = config.getGameConfigs().getInt("puzzleVideoAdEnabled");

        } catch (JSONException jsonException) {

            Log.d("VideoAdPuzzleViewNotificationManager", "shouldShowPopup(String) exception: " + jsonException);
        }

        // A missing flag keeps its default of 1, so only an explicit 0 disables the popup.
        if (puzzleVideoAdEnabledValue == 0) {

            Log.d("VideoAdPuzzleViewNotificationManager", "shouldShowPopup(String) returns false: puzzleVideoAdEnabledValue is zero");
            return false;
        }

        if (!videoAdManager.isVideoAdReadyToPlay()) {

            Log.d("VideoAdPuzzleViewNotificationManager", "shouldShowPopup(String) returns false: isVideoAdReadyToPlay is false");
            return false;
        }

        int maxCoinLimit;

        try {

            maxCoinLimit = config.getGameConfigs().getInt("maxCoinLimitPuzzleVideoAdForIAP");

        } catch (JSONException jsonException) {

            Log.d("VideoAdPuzzleViewNotificationManager", "shouldShowPopup(String) exception: " + jsonException);
            maxCoinLimit = 100;
        }

        int disablePuzzleViewVideoAdForIap;

        try {

            disablePuzzleViewVideoAdForIap = config.getGameConfigs().getInt("disablePuzzleViewVideoAdForIAP");

        } catch (JSONException jsonException) {

            Log.d("VideoAdPuzzleViewNotificationManager", "shouldShowPopup(String) exception: " + jsonException);

            disablePuzzleViewVideoAdForIap = 1;
        }

        // The limit is a strict comparison. With defaults, a user who bought an IAP and holds 101
        // hard coins is refused, while one holding exactly 100 passes.
        if(disablePuzzleViewVideoAdForIap == 1 && user.hasBoughtIAP() && user.getHardCoins() > maxCoinLimit) {

            Log.d("VideoAdPuzzleViewNotificationManager", "shouldShowPopup(String) returns false: User has IAP bought");
            return false;
        }

        if (!videoAdManager.canShowByConfigSettings()) {

            Log.d("VideoAdPuzzleViewNotificationManager", "shouldShowPopup(String) returns false: mVideoAdManager.canShowByConfigSettings() returns false");
            return false;
        }

        if (!videoAdManager.canShowByUserSettings()) {

            Log.d("VideoAdPuzzleViewNotificationManager", "shouldShowPopup(String) returns false: mVideoAdManager.canShowByUserSettings() returns false");
            return false;
        }

        // Every rejection returns early, so reaching this line means all checks passed and value
        // is still true.
        return value;
    }

    public PlexiwordConfig getConfig() {
        return config;
    }

    public User getUser() {
        return user;
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setConfig(PlexiwordConfig config) {
        this.config = config;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVideoAdManager(VideoAdManager videoAdManager) {

        this.videoAdManager = videoAdManager;
    }
}
