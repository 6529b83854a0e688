/*
 * Checks the rate-me popup both on screen and in its counting rule. rateMe writes three values
 * into the shared game config and passes the config back to the manager through setConfig, so each
 * change needs another call, after gameScreen has started the game. solve reads the puzzle's word
 * and taps the sandbox slot that holds each letter, finding it in the text dump of host.screen().
 */
package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.managers.RateMePopupManager;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogRateMeTest {
    /** Sets rate-me config values and has the manager read them again. */
    private static RateMePopupManager rateMe(int initial, int interval, int mode) throws JSONException {
        PlexiwordConfig config = GameHandler.getInstance().getGameConfig();
        // The three keys hold the first solved count at which the popup shows, the step between
        // later showings, and the mode; mode 1 gives the "Rate Now" label.
        config.getGameConfigs().put("rateMePopupInitial", initial).put("rateMePopupInterval", interval).put("rateMePopupMode", mode);
        RateMePopupManager manager = GameHandler.getInstance().getRateMePopupManager();
        manager.setConfig(config);
        return manager;
    }

    /** Taps the sandbox letters of the puzzle's word in order. */
    private static void solve(AppHost host) {
        Puzzle puzzle = GameHandler.getInstance().getThemedPuzzleHandler().getActivePuzzle();
        for (char c : puzzle.getWord().toLowerCase().toCharArray()) {
            // Finds a slot id followed by the tag for its letter; for 'a', a dump line like
            // "#sb_slot_3 [sb_a]" yields sb_slot_3 to tap. Only the first match is used.
            Matcher slot = Pattern.compile("#(sb_slot_\\d+) \\[sb_" + c + "\\]").matcher(host.screen());
            assertTrue(slot.find());
            host.tap(slot.group(1));
        }
        // Gives the game three seconds to react to the last letter before the win screen is
        // checked.
        host.settle(3000);
    }

    @Test
    public void theWinScreensContinueOffersRateMeAndRateNowOpensTheStore() throws JSONException {
        AppHost host = GameStart.gameScreen();
        rateMe(1, 5, 1);
        solve(host);
        assertEquals("WinScreenVC", host.current().getClass().getSimpleName());
        host.settle(8000); // the intro
        // Continuing from the win screen is what brings up the rate-me offer.
        host.tap("onwardsButton");
        assertNotNull(host.find("btnRateNow"));
        assertNotNull("mode 1's label", host.find("Rate Now"));
        host.tap("btnRateNow");
        assertNull(host.find("btnRateNow"));
        // The message prints every outside intent if the first is not a market: link.
        assertTrue(host.outsideIntents().toString(), host.outsideIntents().get(0).contains("market:"));
        User user = GameHandler.getInstance().getUser();
        assertTrue("the dismiss pays the first reward", user.getHasReceivedRateMeReward());
    }

    @Test
    public void rateMeIsOfferedAtTheInitialCountThenEveryInterval() throws JSONException {
        GameStart.gameScreen();
        // With initial 2 and interval 3: one solved puzzle is too few, two shows it, recording the
        // showing stops a repeat at 2, 3 and 4 are off, and 5 (2 + 3) shows it again.
        RateMePopupManager manager = rateMe(2, 3, 2);
        User user = GameHandler.getInstance().getUser();
        user.addSolvedPuzzle("classic", "p1");
        assertFalse(manager.canShowPopup());
        user.addSolvedPuzzle("classic", "p2");
        assertTrue("at the initial count", manager.canShowPopup());
        // Records a showing, so the next due count moves on by the interval.
        manager.increasePopupOccurence();
        assertFalse("not again at the same count", manager.canShowPopup());
        user.addSolvedPuzzle("classic", "p3");
        user.addSolvedPuzzle("classic", "p4");
        assertFalse(manager.canShowPopup());
        user.addSolvedPuzzle("classic", "p5");
        assertTrue("an interval later", manager.canShowPopup());

        // A user-level "never" blocks the popup even though the count (5) is due.
        user.setCanShowRateMe(false);
        assertFalse("never after Never", manager.canShowPopup());
        user.setCanShowRateMe(true);
        // The flag is set back to true first, so the false that follows comes only from the
        // initial count of 0.
        rateMe(0, 3, 2);
        assertFalse("an initial count of 0 turns it off", manager.canShowPopup());
    }
}
