/*
 * Drives the three game-screen boosts from the first puzzle and checks how each is paid. A free
 * reveal granted by a push message costs nothing, later uses draw on the 210 coins left from the
 * tutorial, and a skip the coins can't cover opens the store instead. Each coin assertion follows
 * from the balance the step before left.
 */
package com.alvolor.plexiword.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.dialogs.DialogIAP;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.User;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoostsTest {
    /**
     * Counts the sandbox slots that are not the empty-box marker, so a removed letter shows as one
     * fewer.
     */
    private static int lettersLeft(Puzzle puzzle) {
        int left = 0;
        for (Letter letter : puzzle.getSandbox()) {
            if (!letter.getValue().equals(Puzzle.EMPTY_BOX)) left++;
        }
        return left;
    }

    @Test
    public void boostsArePaidByAFreeUseOrCoinsAndWithoutEnoughCoinsTheStoreOpens() throws JSONException {
        AppHost host = Game.atFirstPuzzle();
        User user = Game.user();
        Puzzle puzzle = Game.puzzle();

        // a free reveal arrives by push notification (a config with the notification campaign on)
        GameHandler.getInstance().getGameConfig().getFeatrues().put("remoteNotificationCampaign", 1);
        GameHandler.getInstance().getFeatureManager().eventConfigUpdated();
        Bundle push = new Bundle();
        push.putString("type", "freeBoost");
        push.putString("value1", "revealOneLetter");
        // The bundle a push would carry goes straight to RewardManager, and the settle lets the
        // grant reach the screen before the tap.
        RewardManager.getInstance().didReceiveRemoteNotification(push);
        host.settle(1000);

        host.tap("boostRevealButton");
        assertEquals(1, puzzle.getLetterOnGuessbox());
        assertEquals(210, user.getHardCoins());
        // then coins
        host.tap("boostRevealButton");
        // The paid reveal takes 210 to 200, so a reveal costs 10 coins.
        assertEquals(2, puzzle.getLetterOnGuessbox());
        assertEquals(200, user.getHardCoins());

        int left = lettersLeft(puzzle);
        host.tap("boostRemoveButton");
        assertEquals(left - 1, lettersLeft(puzzle));
        // Removal takes 200 to 165, 35 coins.
        assertEquals(165, user.getHardCoins());

        // too few coins for the skip: nothing is charged and the store opens
        user.addHardCoinsAndDispatchEvent(-160);
        // 165 - 160 leaves 5 coins, which is below the skip's price.
        host.tap("boostSkipButton");
        assertTrue(Game.showing(host, DialogIAP.class));
        assertEquals(5, user.getHardCoins());
        assertFalse(puzzle.status == Puzzle.PuzzleStatus.Correct);
        ShadowDialog.getLatestDialog().dismiss();
        host.settle(500);

        user.addHardCoinsAndDispatchEvent(200);
        // At 205 coins the skip is paid and marks the puzzle Correct at once, but the win screen
        // opens only after the 3 s settle.
        host.tap("boostSkipButton");
        assertEquals(Puzzle.PuzzleStatus.Correct, puzzle.status);
        host.settle(3000);
        assertEquals("WinScreenVC", Game.screen(host));
    }
}
