package com.alvolor.plexiword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alvolor.plexiword.activities.WinScreenVC;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.models.User;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunSolvesTheTutorialAndTheNextStartOpensThePuzzleWithTheSavedCoins() {
        AppHost host = new AppHost();
        host.start();
        assertEquals("GameScreenTutorialVC", host.current().getClass().getSimpleName());
        assertEquals("sun", GameHandler.getInstance().getThemedPuzzleHandler().getActivePuzzle().getWord());

        // the tutorial's sandbox holds the word's letters in order
        host.tap("sb_slot_1");
        host.tap("sb_slot_2");
        host.tap("sb_slot_3");
        host.settle(6000);
        assertEquals("WinScreenVC", host.current().getClass().getSimpleName());
        assertFalse(host.current().getIntent().getBooleanExtra(WinScreenVC.SHOULD_SHOW_AD, true));

        host.tap("onwardsButton");
        host.settle(3000);
        assertEquals("GameScreenVC", host.current().getClass().getSimpleName());
        String word = GameHandler.getInstance().getThemedPuzzleHandler().getActivePuzzle().getWord();
        assertTrue(List.of("star", "bank", "ring", "bat").contains(word));

        // the saved game, read back as the next start reads it: 200 first-run coins + 10 for the tutorial
        User saved = User.loadGame(RuntimeEnvironment.getApplication());
        assertEquals(210, saved.getHardCoins());
        assertTrue(saved.getHasFinishedTutorial());
        assertTrue(saved.getAllSolvedPuzzles().contains("tutorial1"));

        // the next start, over the saved game: from the Splash screen straight to the puzzle with the coins
        host.current().finish();
        host.settle(500);
        AppHost next = new AppHost();
        next.start();
        assertEquals("GameScreenVC", next.current().getClass().getSimpleName());
        assertEquals("210", ((TextView) next.find("lblCoins")).getText().toString());
    }
}
