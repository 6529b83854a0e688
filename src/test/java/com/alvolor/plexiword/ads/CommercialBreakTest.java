/*
 * Takes a new player through two solves to show that interstitials wait for the free-coins opt-in.
 * The per-level interval is set to 0 and the ad settings are reloaded. The first win then shows no
 * Close button; backing out and tapping btnYes opts in. The second win brings an Advertisement,
 * leaves the level trigger spent, and Close removes the ad.
 */
package com.alvolor.plexiword.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommercialBreakTest {
    private final AdPlayer player = new AdPlayer();

    @Test
    public void anInterstitialFollowsAPuzzleOnceThePlayerOptedInAndTheTriggersAllowIt() throws Exception {
        // However fast the puzzle is solved.
        player.game.getGameConfig().getGameConfigs().put("interstitialAdsSecondsInBetweenPerLevel", 0);
        player.game.getAdSettings().onConfigUpdate();
        player.startWithTutorial();
        player.solvePuzzle();
        player.host.settle(3000);
        assertNull("no interstitial before the opt-in", player.host.find("Close"));
        player.host.back();
        player.host.settle(1000);
        player.host.tap("btnYes");

        player.solvePuzzle();
        player.host.settle(3000);
        assertNotNull(player.host.find("Advertisement"));
        assertFalse("the level trigger is used up", player.game.getInterstitialManager().canShowInterstitialAd());
        player.host.tap("Close");
        assertNull(player.host.find("Advertisement"));
    }
}
