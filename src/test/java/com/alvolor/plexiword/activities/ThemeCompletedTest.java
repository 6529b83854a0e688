/*
 * Plays one whole theme through the shared Game helpers on a Robolectric app host. Each of the
 * four passes types the current puzzle's answer, lets 6000 ms of simulated time pass, continues
 * from the win screen, and backs out of the free-coin interstitial when it is showing. Afterwards
 * the theme-completed dialog must be up, and its button must reach ThemePacksVC.
 */
package com.alvolor.plexiword.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.dialogs.DialogFreeCoinInterstitial;
import com.alvolor.plexiword.dialogs.DialogThemeCompleted;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeCompletedTest {
    @Test
    public void theLastPuzzleOfAThemeLeadsToThemeCompleted() {
        AppHost host = Game.atFirstPuzzle();
        // the bundled classic theme has four puzzles
        for (int i = 0; i < 4; i++) {
            Game.type(host, Game.puzzle().getWord());
            host.settle(6000);
            Game.continueFromWin(host);
            // The interstitial may or may not follow a given win, so back is pressed only when it
            // shows; this keeps the next pass starting on the game screen.
            if (Game.showing(host, DialogFreeCoinInterstitial.class)) {
                host.back();
            }
        }
        assertTrue(Game.showing(host, DialogThemeCompleted.class));
        // the word lies on its button: a finger on it opens the theme packs
        host.tap("Theme Packs");
        assertEquals("ThemePacksVC", Game.screen(host));
    }
}
