/*
 * Checks the settings row that rates the game. It stays hidden until enough puzzles are solved, it
 * opens the store on every tap, and it pays its coin reward only once.
 */
package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateRowTest {
    @Test
    public void theRateRowOpensTheStoreAndPaysItsRewardOnce() throws Exception {
        AppHost host = GameStart.gameScreen();
        User user = GameHandler.getInstance().getUser();
        host.tap("btnSettings");
        // The user has no added solves yet, so the row is not listed.
        assertNull("shown from rateMeSettingsInitial solved puzzles on", host.find("Rate Plexiword"));
        host.tap("btnBack");
        // The loop starts at 1, so it adds one fewer puzzle than rateMeSettingsInitial; for 5, it
        // adds p1 to p4.
        for (int i = 1; i < GameHandler.getInstance().getGameConfig().getGameConfigs().getInt("rateMeSettingsInitial"); i++) {
            user.addSolvedPuzzle("classic", "p" + i);
        }
        // The coin count is read before the taps, so the check can expect exactly one reward on
        // top of it.
        int coins = user.getHardCoins();
        int reward = GameHandler.getInstance().getGameConfig().getGameConfigs().getInt("rateMeSettingsReward");
        host.tap("btnSettings");
        host.tap("Rate Plexiword");
        // A second tap launches the store again (two intents), but the coin check shows it pays
        // nothing more.
        host.tap("Rate Plexiword");
        assertEquals(2, host.outsideIntents().size());
        assertTrue(host.outsideIntents().get(0).contains("market:"));
        assertEquals(coins + reward, user.getHardCoins());
    }
}
