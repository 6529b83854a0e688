/*
 * Keeps the interstitial ad timing rules and stores them in "adsettings.sav" through a
 * SaveLoadManager, with this class as the JSON reader and writer. The constructor registers itself
 * and loads saved state. Remote config values reach the inner InterstitialAdSettings through
 * onConfigUpdate. Game hooks (puzzle start and finish, ad shown, app pause) forward to that
 * object, and most of them save state right after. Queries about whether an interstitial may show
 * are passed straight through to it.
 */
package com.alvolor.plexiword.managers.adsettings;

import android.content.Context;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.InterstitialManager;
import com.alvolor.sharedlibs.SaveLoadManager;
import com.alvolor.sharedlibs.utils.JsonIO;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSettings implements JsonIO, EventListener {

    /**
     * Timer cancelled on pause and reset
     */
    private CountDownTimer timer = null;

    /**
     * Interstitial Ad Settings
     */
    private InterstitialAdSettings interstitialSettings = new InterstitialAdSettings();

    private SaveLoadManager saveLoadManager;

    public AdSettings(Context context) {
        saveLoadManager = new SaveLoadManager<>(context, "adsettings.sav", null);
        // Registered before load() so the loader has this object to give the saved state to.
        saveLoadManager.setJsonIO(this);
        saveLoadManager.load();

        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ON_RESUME", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ON_PAUSE", this);
    }

    /* Private Functions */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }

        timer = null;
    }

    /* Public Functions */
    @Override
    public JSONObject getJSON() {
        try {
            JSONObject jsonObject = new JSONObject();

            // The nested settings are written as a JSON string, not as an object, and update
            // parses that string back.
            jsonObject.put("INTERSTITIAL_AD_SETTINGS", interstitialSettings.getJSON().toString());

            return jsonObject;
        } catch (Exception ex) {
            Log.e("AdSettings", "Get JSON ERROR", ex);
            // Returns null on failure, not an empty object.
            return null;
        }
    }

    public void onApplicationPause() {
        cancelTimer();

        // Going to the background starts the multitask interval timer, and the timer's start
        // moment is counted from here. No save is made at this point.
        interstitialSettings.onGoToBackground();
    }

    public void onApplicationResume() {
    }

    public void onConfigUpdate() {
        // The on/off flag comes from the feature manager, while the intervals come from the game
        // config.
        boolean isFeatureEnabled = GameHandler.getInstance().getFeatureManager().isFeatureEnabled("interstitialNewMode");
        JSONObject featureConfig = GameHandler.getInstance().getGameConfig().getGameConfigs();

        try {
            // If any of the four keys is missing, the exception is swallowed and the inner
            // settings keep all their previous values, including the enabled flag.
            double levelsInBetween = featureConfig.getDouble("interstitialAdsLevelsInBetween");
            long secondsInBetweenPerLevel = featureConfig.getLong("interstitialAdsSecondsInBetweenPerLevel");
            long doNotShowSecondsAfterMultitask = featureConfig.getLong("interstitialAdsDoNotShowSecondsAfterMultitask");
            long secondsBetweenMultitask = featureConfig.getLong("interstitialAdsSecondsBetweenMultitask");

            interstitialSettings.onConfigUpdate(isFeatureEnabled, levelsInBetween, secondsBetweenMultitask, secondsInBetweenPerLevel, doNotShowSecondsAfterMultitask);
        } catch (JSONException ex) {
        }
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.event.APP_ON_PAUSE")) {
            onApplicationPause();
        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ON_RESUME")) {
            onApplicationResume();
        }
    }

    public void onPuzzleFinish() {
        interstitialSettings.onFinishLevel();
        // Saved after each level so the level count and puzzle timer state survive a restart.
        saveLoadManager.saveState();
    }

    public void onPuzzleStart() {
        interstitialSettings.onPuzzleStart();
        // Saved even when the inner call returns false because nothing changed.
        saveLoadManager.saveState();
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
        }

        interstitialSettings.reset();
        // Defaults are written at once, so a later load also sees the reset state.
        saveLoadManager.saveState();
    }

    public void startFirstTimeUserTriggers() {
        if (interstitialSettings.startFirstTimeUserTriggers()) {
            saveLoadManager.saveState();
        }
    }

    public void stopTriggers() {

    }

    public void startTriggers() {
        // Triggers are never started while the interstitial manager reports ads disabled.
        if (!GameHandler.getInstance().getInterstitialManager().isInterstitialAdEnabled()) {
            return;
        }

        // Writes only when the inner call reports that it started something.
        if (interstitialSettings.startTriggers()) {
            saveLoadManager.saveState();
        }
    }

    @Override
    public void update(JSONObject serializedState) {
        // With no saved state, the defaults are reset and written out.
        if (serializedState == null) {
            reset();
            return;
        }

        try {
            // A missing key leaves the current inner state unchanged.
            if (serializedState.has("INTERSTITIAL_AD_SETTINGS")) {
                interstitialSettings.update(new JSONObject(serializedState.getString("INTERSTITIAL_AD_SETTINGS")));
            }

        } catch (JSONException ex) {
            Log.e("AdSettings", "update", ex);
        }
    }

    public void didPresentInterstitialAd(InterstitialManager.AdIntervalType adIntervalType) {
        interstitialSettings.onPresentInterstitialAdByLevel(adIntervalType);
        // Persisted so the level count restart and any post-multitask cooldown survive a restart.
        saveLoadManager.saveState();
    }

    public InterstitialAdSettings getInterstitialAdSettings() {
        return interstitialSettings;
    }

    public boolean isInterstitialAdSettingsEnabled() {
        return interstitialSettings.isEnabled();
    }

    public boolean isInterstitialAdSettingsSatisfied(InterstitialManager.AdIntervalType adIntervalType) {
        return interstitialSettings.isSatisfied(adIntervalType);
    }
}
