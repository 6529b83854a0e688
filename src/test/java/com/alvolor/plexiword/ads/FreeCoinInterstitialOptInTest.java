/*
 * Follows the interstitial settings around the free-coins opt-in. They are off for a player at
 * start. Leaving a solved puzzle's win screen brings the btnYes prompt, and by then they are on
 * with the AUTO enable type. Tapping Yes switches the type to MANUAL.
 */
package com.alvolor.plexiword.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvolor.plexiword.managers.InterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeCoinInterstitialOptInTest {
    private final AdPlayer player = new AdPlayer();

    @Test
    public void theOptInAfterTheWinScreenTurnsInterstitialsOnAndYesMakesThemManual() throws Exception {
        InterstitialManager interstitials = player.game.getInterstitialManager();
        player.start();
        assertFalse(interstitials.isInterstitialAdEnabled());

        player.solvePuzzleAndGoBack();
        assertNotNull(player.host.find("btnYes"));
        assertTrue(interstitials.isInterstitialAdEnabled());
        assertEquals(InterstitialManager.AdEnableType.AUTO, interstitials.getEnableType());

        player.host.tap("btnYes");
        assertEquals(InterstitialManager.AdEnableType.MANUAL, interstitials.getEnableType());
    }
}
