/*
 * Pays for two rewarded videos. On the win screen, the watch button and then Close raise
 * earnedCoins to 20. On the game screen, btnWatch leaves the balance unchanged while the video
 * shows, and Close adds 5. Two backs, each followed by a settle, lead from the win screen to the
 * button.
 */
package com.alvolor.plexiword.ads;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdCoinsTest {
    private final AdPlayer player = new AdPlayer();

    @Test
    public void videosPayCoinsOnTheWinScreenAndTheGameScreenOnceWatched() throws Exception {
        player.startWithTutorial();
        player.solvePuzzle();
        player.host.tap("winScreenVideoAdTipFragmentWatchButton");
        player.host.tap("Close");
        player.host.settle(2000);
        assertEquals("20", ((TextView) player.host.find("earnedCoins")).getText().toString());
        player.host.back();
        player.host.settle(1000);
        player.host.back();

        int before = player.coins();
        player.host.tap("btnWatch");
        assertEquals("no coins while the video plays", before, player.coins());
        player.host.tap("Close");
        player.host.settle(1000);
        assertEquals(before + 5, player.coins());
    }
}
