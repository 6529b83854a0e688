/*
 * Buys the shuffle boost through its confirmation, first failing at 210 coins and then unlocking
 * at exactly 250. Then checks that a shuffle changes the sandbox order while keeping its letters.
 */
package com.alvolor.plexiword.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.dialogs.DialogIAP;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.User;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShuffleTest {
    /**
     * Copies the list, so a snapshot keeps its order after the game reshuffles the sandbox.
     */
    private static List<Letter> sandbox() {
        return new ArrayList<>(Game.puzzle().getSandbox());
    }

    @Test
    public void shuffleIsBoughtThroughItsConfirmationThenReshufflesTheSandbox() {
        AppHost host = Game.atFirstPuzzle();
        User user = Game.user();
        List<Letter> before = sandbox();

        // locked: the confirmation asks for 250 coins; with 210 the unlock fails and the store opens
        host.tap("shuffleButton");
        host.tap("Confirm");
        assertFalse(user.isBoostUnlocked("shuffle"));
        assertEquals(210, user.getHardCoins());
        assertTrue(Game.showing(host, DialogIAP.class));
        // The failed purchase leaves the sandbox order as it was.
        assertEquals(before, sandbox());
        ShadowDialog.getLatestDialog().dismiss();
        host.settle(500);

        // exactly the price is enough
        user.addHardCoinsAndDispatchEvent(40);
        host.tap("shuffleButton");
        host.tap("Confirm");
        assertTrue(user.isBoostUnlocked("shuffle"));
        // 250 - 250 = 0, so the unlock spends every coin.
        assertEquals(0, user.getHardCoins());
        // each button shows its word once: the larger touch areas over them show nothing
        String screen = host.screen();
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one counts
        // the occurrences; text holding one quoted "Shuffle" splits into 2 parts.
        assertEquals(screen, 1, screen.split("\"Shuffle\"", -1).length - 1);
        assertEquals(screen, 1, screen.split("\"Undo\"", -1).length - 1);

        host.tap("shuffleButton");
        List<Letter> after = sandbox();
        assertNotEquals(before, after);
        // Not equal, yet holding every earlier letter: the shuffle only reorders.
        assertTrue(after.containsAll(before));
    }
}
