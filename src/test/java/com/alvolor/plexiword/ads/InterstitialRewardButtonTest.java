/*
 * After the opt-in, the interstitial reward button first only raises an AlertDialog. Once the
 * manager's onTimerFinish is called directly, the next tap adds 5 coins to the balance read just
 * before it.
 */
package com.alvolor.plexiword.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialRewardButtonTest {
    private final AdPlayer player = new AdPlayer();

    @Test
    public void theButtonShowsTheSponsorsAlertUntilItsTimerEndsThenPays() throws Exception {
        player.start();
        player.solvePuzzleAndGoBack();
        player.host.tap("btnYes");

        player.host.tap("buttonInterstitial");
        assertTrue(player.host.screen().contains("dialog: AlertDialog"));
        // Back dismisses the alert so the button is reachable again.
        player.host.back();

        // The reward timer's end, as KaInterstitialAdRewardTimer reports it.
        player.game.getInterstitialManager().onTimerFinish();
        int before = player.coins();
        player.host.tap("buttonInterstitial");
        assertEquals(before + 5, player.coins());
    }
}
