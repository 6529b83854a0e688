package com.alvolor.plexiword.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsAfterTutorialTest {
    private final AdPlayer player = new AdPlayer();

    @Test
    public void aNewPlayersVideosPayAndTheInterstitialShowsAfterTheTutorial() throws Exception {
        player.game.getGameConfig().getGameConfigs().put("interstitialAdsSecondsInBetweenPerLevel", 0);
        player.game.getAdSettings().onConfigUpdate();
        player.startWithTutorial();
        int before = player.coins();
        player.host.tap("btnWatch");
        player.host.tap("Close");
        player.host.settle(1000);
        assertEquals(before + 5, player.coins());

        player.solvePuzzle();
        player.host.tap("winScreenVideoAdTipFragmentWatchButton");
        player.host.tap("Close");
        player.host.settle(2000);
        assertEquals("20", ((TextView) player.host.find("earnedCoins")).getText().toString());
        player.host.back();
        player.host.settle(1000);
        player.host.tap("btnYes");

        player.solvePuzzle();
        player.host.settle(3000);
        assertNotNull(player.host.find("Advertisement"));
    }
}
