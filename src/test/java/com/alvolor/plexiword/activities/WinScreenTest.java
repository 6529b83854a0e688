/*
 * Solves puzzles through the shared Game helpers and reads the win screen: the answer tiles, the
 * coins earned and the video-ad tip reward. The helper solve types the current answer and lets
 * 6000 ms pass. The helper text reads a view by id as a TextView, so an id naming another kind of
 * view fails with a ClassCastException.
 */
package com.alvolor.plexiword.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.models.Puzzle;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WinScreenTest {
    private static String text(AppHost host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private static void solve(AppHost host) {
        Game.type(host, Game.puzzle().getWord());
        host.settle(6000);
    }

    @Test
    public void winScreenShowsTheAnswerAndCoinsThenContinuesToTheNextPuzzleAndAReplayPaysNothing() {
        AppHost host = Game.atFirstPuzzle();
        String word = Game.puzzle().getWord();
        solve(host);

        assertEquals("WinScreenVC", Game.screen(host));
        String screen = host.screen();
        // Letter i of the answer must sit in slot i + 1 with its win image; for example, a first
        // letter c gives #gb_slot_1 [gb_c_win].
        for (int i = 0; i < word.length(); i++) {
            assertTrue(screen.contains("#gb_slot_" + (i + 1) + " [gb_" + word.charAt(i) + "_win]"));
        }
        assertEquals("10", text(host, "earnedCoins"));
        assertFalse(text(host, "encouragementText").isEmpty());

        Game.continueFromWin(host);
        assertEquals("GameScreenVC", Game.screen(host));
        // Continuing collects the earnings and leads to the next puzzle. The balance read there,
        // 220, is the baseline for the replay check below.
        assertEquals(220, Game.user().getHardCoins());
        Puzzle next = Game.puzzle();
        assertNotEquals(word, next.getWord());

        // a puzzle played again pays nothing
        Game.user().addPuzzleIdForReplay(next.getIdentifier());
        solve(host);
        assertEquals("0", text(host, "earnedCoins"));
        Game.continueFromWin(host);
        assertEquals(220, Game.user().getHardCoins());
    }

    @Test
    public void theVideoAdTipOffersTheConfiguredVideoReward() throws JSONException {
        ((PlexiwordApplication) RuntimeEnvironment.getApplication()).getGameHandler().getGameConfig().getGameConfigs().put("winScreenVideoAdReward", 8);
        // The reward of 8 is written into the game config before the game starts. The win screen's
        // tip label then shows the coin picture followed by 8.
        AppHost host = Game.atFirstPuzzle();
        solve(host);
        assertTrue(host.screen(), host.screen().contains("#winScreenVideoAdTipFragmentCoinRewardLabel \"<image>8\""));
    }
}
