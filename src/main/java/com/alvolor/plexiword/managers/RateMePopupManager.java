/*
 * Decides when a rate-me popup may appear and records how the user answers it. Thresholds,
 * interval, reward and store URL come from the PlexiwordConfig game configs, and the keys used
 * depend on whether UserDefaults held "firstInstall" when the manager was built. setConfig
 * subscribes to config-update events so that onEvent re-reads those values. setConfig, setUser and
 * setAnalyticsManager must be called before canShowPopup or the button handlers, which dereference
 * the config, user and analytics manager.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.utils.Log;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RateMePopupManager manages all the rate me popup logic. It also saves the status of the rate me popup into the User.
 */
public class RateMePopupManager implements EventListener {


    public enum RateMeRewardType{
        WithReward,
        WithNoReward
    }

    public enum RateMePopupType{
        RateMePopupTypeNormal,
        RateMePopupTypePush
    }

    public static final String RATE_ME_REWARD_THANK_WITHOUT_COIN = "Your feedback will help us make this game better! Thank you.";
    public static final String RATE_ME_REWARD_THANK_WITH_COIN = "Here is %d coins for your time. Your feedback will help us make this game better! Thank you.";

    private Context context;

    private int solvedPuzzlesThreshold = 10;
    private int popupInterval = 5;
    private int reward = 100;
    private String rateMeUrl = "https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.alvolor.plexiwordandroid";
    private boolean isNewInstall = false;

    private User user;
    private PlexiwordConfig plexiwordConfig;
    private GameHandler gameHandler;
    private AnalyticsManager analyticsManager;

    /**
     * The level that the user is currently playing.
     */
    public int currentLevel;

    /**
     * Creates a RateMePopupManager with the specified Context and GameHandler.
     */
    public RateMePopupManager(Context context, GameHandler gameHandler) {
        super();

        this.context = context;

        // The flag is true while "firstInstall" is absent; the Now and Never handlers write that
        // key, so later instances read the update keys.
        this.isNewInstall = !UserDefaults.contains(context, "firstInstall");

        this.gameHandler = gameHandler;
    }

    /**
     * Returns the number of solved puzzles before the first popup; the key depends on whether this is a new install of the app or an update to the app.
     * @return
     */
    private int getInitialPopupOccurrence() {
        if (null != plexiwordConfig) {
            // A new install reads "rateMePopupInitial", an update reads "rateMeUpdateShowInitial";
            // reset() can force the first.
            String initialKey = isNewInstall ? "rateMePopupInitial" : "rateMeUpdateShowInitial";
            try {
                return plexiwordConfig.getGameConfigs().getInt(initialKey);
            } catch (JSONException e) {
                // A missing or non-integer key gives 0, and canShowPopup treats a threshold of 0
                // or less as never showing the popup.
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns the number of solved puzzles between repeated popups after the initial one; the key depends on whether this is a new install of the app or an update to the app.
     * @return
     */
    private int getRepeatPopupInterval() {
        if (null != plexiwordConfig) {
            String intervalKey = isNewInstall ? "rateMePopupInterval" : "rateMeUpdateShowInterval";
            try {
                return plexiwordConfig.getGameConfigs().getInt(intervalKey);
            } catch (JSONException e) {
                // Do nothing.
            }
        }
        // A 0 interval makes canShowPopup skip every repeat popup after the initial one.
        return 0;
    }

    private void reloadConfigValues() {
        if (null != plexiwordConfig) {
            JSONObject gameConfigs = plexiwordConfig.getGameConfigs();
            try {
                this.solvedPuzzlesThreshold = getInitialPopupOccurrence();
                this.popupInterval          = getRepeatPopupInterval();
                this.reward                 = getReward();
                // The three getters above catch their own JSON errors, so only a missing
                // "rateMeURL" reaches the catch, leaving rateMeUrl at its previous value.
                this.rateMeUrl            = gameConfigs.getString("rateMeURL");
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }
    }

    /**
     * Only analytics are logged; the user's flags stay as they are, so canShowPopup can return
     * true at the next interval.
     */
    public void buttonRateLaterClicked(String appName, int rateMeID) {
        analyticsManager.logInteractWithRateMePopup(1, "postponed", "later", "" +rateMeID);
        analyticsManager.logRateMeEvent(appName, "later", Integer.toString(rateMeID), currentLevel);
    }

    public void buttonRateNeverClicked(String appName, int rateMeID) {

        // Persisting canShowRateMe as false makes canShowPopup return false from now on.
        user.setCanShowRateMe(false);
        user.saveGameState();

        UserDefaults.putBoolean(context, "firstInstall", true);

        analyticsManager.logRateMeFailed(1);
        analyticsManager.logInteractWithRateMePopup(1, "dismiss", "no", Integer.toString(rateMeID));
        analyticsManager.logRateMeEvent(appName, "no", Integer.toString(rateMeID), currentLevel);

    }

    public void buttonRateNowClicked(String appName, int rateMeID) {

        user.addPendingCoins(rateMeID);
        user.setShouldShowRewardPopup(true);

        UserDefaults.putBoolean(context, "firstInstall", true);

        analyticsManager.logRateMeSucceeded(rateMeID, 1);
        analyticsManager.logInteractWithRateMePopup(1, "dismiss", "yes", Integer.toString(rateMeID));
        analyticsManager.logRateMeEvent(appName, "yes", Integer.toString(rateMeID), currentLevel);
    }

    /**
     * Example with threshold 10 and interval 5: at occurrence 0 it is true only when exactly 10
     * puzzles are solved; once the occurrence is above 0, 10 solved gives false, and 15, 20 and so
     * on give true.
     */
    public boolean canShowPopup() {
        if (null == plexiwordConfig) {
            return false;
        } else if (user.getHasReceivedRateMeReward()) {
            return false;
        } else if (!user.getCanShowRateMe()) {
            return false;
        }

        // Callers are expected to raise this with increasePopupOccurence after a popup, which
        // moves the check into the interval branch.
        int rateMePopupOccurence = user.getRateMePopupOccurence();

        if (this.solvedPuzzlesThreshold <= 0) {
            return false;
        } else if (0 == rateMePopupOccurence) {
            if (user.getAllSolvedPuzzles().size() == this.solvedPuzzlesThreshold) {
                return true;
            }
        } else {
            int solvedPuzzlesAfterThreshold = user.getAllSolvedPuzzles().size() - this.solvedPuzzlesThreshold;
            if (0 == solvedPuzzlesAfterThreshold) {
                return false;
            } else if (0 != this.popupInterval && 0 == solvedPuzzlesAfterThreshold % this.popupInterval) {
                return true;
            }
        }

        return false;
    }

    public RateMeRewardType getRateMePopupType() {
        // This reads the reward cached by the last config reload, not a fresh getReward() call.
        if (this.reward <= 0) {
            return RateMeRewardType.WithNoReward;
        } else {
            return RateMeRewardType.WithReward;
        }
    }

    /**
     * Returns the configured reward value for rate me. May be zero if no config is found.
     */
    public int getReward() {
        // A pending reward from RewardManager takes precedence over the config, whatever the
        // install type.
        int reward = RewardManager.getInstance().getPendingRateMeRewardAmount();
        if (reward > 0) {
            return reward;
        } else if (null != plexiwordConfig) {
            String rewardKey = isNewInstall ? "rateMePopupReward" : "rateMeUpdateReward";
            try {
                return plexiwordConfig.getGameConfigs().getInt(rewardKey);
            } catch (JSONException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Same lookup as getReward but on the "...RewardText" keys, so the amount shown can differ
     * from the amount configured as the reward.
     */
    public int getRewardTextAmount() {
        int reward = RewardManager.getInstance().getPendingRateMeRewardAmount();
        if (reward > 0) {
            return reward;
        } else if (null != plexiwordConfig) {
            String rewardKey = isNewInstall ? "rateMePopupRewardText" : "rateMeUpdateRewardText";
            try {
                return plexiwordConfig.getGameConfigs().getInt(rewardKey);
            } catch (JSONException e) {
                return 0;
            }
        }
        return 0;
    }

    public String getUrl() {
        // Fallback store URI, kept if the config is missing, the key is absent or decoding fails.
        String url = "market://details?id=com.alvolor.plexiwordandroid";
        try {
            // The config value is percent-encoded; decoding turns, for example, "%3A%2F%2F" into
            // "://".
            url = URLDecoder.decode(this.getConfig().getGameConfigs().getString("rateMeURL"), "UTF-8");
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
        return url;
    }

    public void increasePopupOccurence() {
        int rateMePopupOccurence = user.getRateMePopupOccurence();
        rateMePopupOccurence++;
        user.setRateMePopupOccurence(rateMePopupOccurence);
        user.saveGameState();
    }

    public void logRateMeAttempt(int rateMeId, String appName) {
        // The reward logged is the one that getReward() returns at display time.
        analyticsManager.logInteractWithRateMePopup(1, "displayed", null, Integer.toString(getReward()));
        analyticsManager.logRateMeAttempt(1);
        analyticsManager.logRateMeEvent(appName, "show", Integer.toString(rateMeId), currentLevel);
    }

    /**
     * Sets the isNewInstall flag and reloads the config values.
     */
    public void reset() {
        // Forces the new-install config keys, then re-reads every cached value.
        this.isNewInstall = true;
        reloadConfigValues();
    }

    public void setConfig(PlexiwordConfig config) {
        if (null != plexiwordConfig) {
            // Unsubscribing from the old config keeps its updates from reloading values after it
            // has been replaced.
            plexiwordConfig.removeListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED",this);
        }

        plexiwordConfig = config;

        // The new config must not be null, because it is dereferenced here.
        plexiwordConfig.addListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED",this);

        reloadConfigValues();
    }


    public PlexiwordConfig getConfig() {
        return plexiwordConfig;
    }

    public User getUser() {
        return this.user;
    }

    @Override
    public void onEvent(@NonNull Event event) {

        // Registered only for config-update events, so every event received re-reads the cached
        // thresholds and reward.
        reloadConfigValues();
    }

    public void setAnalyticsManager(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
