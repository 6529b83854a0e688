/*
 * Checks the interstitial, video and banner ad rules through the game's own GameHandler. setUp
 * takes the InterstitialManager, AdSettings and the gameConfigs JSON from that handler, and
 * creates the ad providers on a built Activity. The tests put keys into gameConfig and then call
 * newMode or setConfig, because the managers only see an edit after that call. The trigger test
 * relies on the order of didPresentInterstitialAd, onPuzzleFinish and onApplicationPause.
 */
package com.alvolor.plexiword.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.InterstitialManager.AdEnableType;
import com.alvolor.plexiword.managers.InterstitialManager.AdIntervalType;
import com.alvolor.plexiword.managers.adsettings.AdSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The rules the ads rest on, with the game's own managers and config and the AppLovin stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * Set again before each test in setUp. The tests put keys into gameConfig and then call
     * newMode or setConfig so the managers pick the change up.
     */
    private GameHandler game;
    private InterstitialManager interstitials;
    private AdSettings adSettings;
    private JSONObject gameConfig;

    @Before
    public void setUp() throws Exception {
        game = ((PlexiwordApplication) RuntimeEnvironment.getApplication()).getGameHandler();
        interstitials = game.getInterstitialManager();
        adSettings = game.getAdSettings();
        gameConfig = game.getGameConfig().getGameConfigs();
        // The ad providers, as a screen creates them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onCreate needs a created Activity. The main looper is then idled so that whatever
        // onCreate posted to it runs before any test starts.
        game.getKooAdsManager().onCreate(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Switches AdSettings' level and time triggers on or off, as the config's interstitialNewMode does. */
    private void newMode(boolean on) throws Exception {
        // The flag goes into the features map as the string "1" or "0". FeatureManager then takes
        // the whole config again, and AdSettings re-reads it, so all three steps must run in this
        // order.
        game.getGameConfig().getFeatrues().put("interstitialNewMode", on ? "1" : "0");
        game.getFeatureManager().setConfig(game.getGameConfig());
        adSettings.onConfigUpdate();
    }

    @Test
    public void theTriggersAllowAnInterstitialAtOnceThenEveryLevelsInBetweenPuzzlesAndTheTimerOnlyAfterABackground() throws Exception {
        // Sets two puzzles between ads and zero seconds for both the per-level wait and the
        // multitask wait, so only the level count and the background rule are left to decide.
        gameConfig.put("interstitialAdsLevelsInBetween", 2).put("interstitialAdsSecondsInBetweenPerLevel", 0).put("interstitialAdsSecondsBetweenMultitask", 0);
        newMode(true);
        // With the triggers on and no ad shown yet, the first trigger ad is allowed straight away
        // in AUTO mode.
        interstitials.enableAd(true, AdEnableType.AUTO);
        assertTrue("the first ad may come at once", interstitials.canShowTriggerAd());

        // Worked count with two levels in between: after an ad, the first finished puzzle (1 of 2)
        // still refuses an interstitial, and the second (2 of 2) allows a trigger ad again.
        adSettings.didPresentInterstitialAd(AdIntervalType.TRIGGER);
        adSettings.onPuzzleFinish();
        assertFalse(interstitials.canShowInterstitialAd());
        adSettings.onPuzzleFinish();
        assertTrue(interstitials.canShowTriggerAd());

        // The seconds waits are zero, yet the interstitial is refused right after an ad. Only
        // onApplicationPause opens it again.
        adSettings.didPresentInterstitialAd(AdIntervalType.TRIGGER);
        assertFalse(interstitials.canShowInterstitialAd());
        adSettings.onApplicationPause();
        assertTrue("the timer counts from a trip to the background", interstitials.canShowInterstitialAd());
    }

    @Test
    public void withoutTheTriggersTheModesRepeatCountAndIntervalDecide() throws Exception {
        newMode(false);
        interstitials.enableAd(true, AdEnableType.MANUAL);

        // With the triggers off, MANUAL mode counts increaseAdTrigger calls against
        // postWinScreenInterstitialAdRepeatManual, which the loaded config sets to 2. One call is
        // not enough; the second call is.
        interstitials.increaseAdTrigger();
        assertFalse(interstitials.canShowTriggerAd());
        interstitials.increaseAdTrigger();
        assertEquals(2, gameConfig.getInt("postWinScreenInterstitialAdRepeatManual"));
        assertTrue(interstitials.canShowTriggerAd());

        // showTriggerAd sets the repeat count back to zero, so a trigger ad needs two new calls.
        // The interval check still passes because no ad has been displayed in this test.
        interstitials.showTriggerAd("test");
        assertFalse("the count starts again", interstitials.canShowTriggerAd());
        assertTrue("no ad shown yet, so the interval has passed", interstitials.canShowInterstitialAd());
    }

    @Test
    public void aNoAdsPlayerGetsNoInterstitialVideoOrBanner() throws Exception {
        newMode(false);
        interstitials.enableAd(true, AdEnableType.MANUAL);
        // Setting only the user's no-ads flag is enough to shut all three ad kinds, even though
        // interstitials were just enabled in MANUAL mode.
        game.getUser().setHasNoAds(true);

        assertFalse(interstitials.canShowInterstitialAd());
        assertFalse(game.getVideoAdManager().canRefreshVideoAds());
        assertFalse(BannerAdManager.isBannerAdsEnabled());
    }

    @Test
    public void rewardAmountsComeFromTheConfig() throws Exception {
        // The reward amount is taken from interstitialAdsRewardAmount when setConfig runs, so the
        // edit has to come before that call for claimReward to return 7.
        gameConfig.put("interstitialAdsRewardAmount", 7);
        interstitials.setConfig(game.getGameConfig());
        assertEquals(7, interstitials.claimReward());

        // The video ad's value comes from the iap entry keyed "6". refreshVideoAds has to run
        // after this edit for getAvailableVideoAd to report 8.
        game.getGameConfig().getIaps().getJSONObject("6").put("value", 8);
        game.getVideoAdManager().refreshVideoAds();
        assertEquals(8, game.getVideoAdManager().getAvailableVideoAd().getValue());
    }
}
