/*
 * Opens Settings from the game screen that GameStart builds and exercises the Account and About
 * pages: the btnFacebook log-in, resetting the current puzzle, resetting the whole game, and the
 * About links. Results are read from GameHandler.getInstance(), from the screen dump, or from the
 * intents the host records as leaving the app.
 */
package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alvolor.kaFacebookManager.kaFacebookManager;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.models.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAndAboutTest {
    @Test
    public void facebookLogInWithNoSignInServiceEndsInTheFailedEvent() {
        AppHost host = GameStart.gameScreen();
        List<String> events = new ArrayList<>();
        // The listener is attached before the tap. The log-in must end in exactly one failed
        // event, the manager must not be logged in, and the game screen must stay current.
        GameHandler.getInstance().getFacebookManager().addListener(kaFacebookManager.EventFacebookLogInFailed, e -> events.add(e.getName()));
        host.tap("btnSettings");
        host.tap("Account");
        host.tap("btnFacebook");
        host.settle(1000);
        assertEquals(List.of(kaFacebookManager.EventFacebookLogInFailed), events);
        assertFalse(GameHandler.getInstance().getFacebookManager().isLoggedIn());
        assertEquals("GameScreenVC", host.current().getClass().getSimpleName());
    }

    @Test
    public void resetPuzzleTakesBackThePlacedLetters() {
        AppHost host = GameStart.gameScreen();
        // Tapping the first sandbox tile fills the first guess slot, so it no longer shows
        // gb_clear until the reset empties it again.
        host.tap("sb_slot_1");
        assertFalse(host.screen().contains("#gb_slot_1 [gb_clear]"));
        host.tap("btnSettings");
        host.tap("Account");
        host.tap("btnResetPuzzle");
        // The reset closes the account page, so its button is no longer found.
        assertEquals(null, host.find("btnResetPuzzle"));
        assertTrue(host.screen().contains("#gb_slot_1 [gb_clear]"));
    }

    @Test
    public void resetGameClearsProgressAndCoinsToTheInitialValueAndStartsTheTutorial() throws Exception {
        AppHost host = GameStart.gameScreen();
        User user = GameHandler.getInstance().getUser();
        user.addHardCoins(500);
        user.addSolvedPuzzle("classic", "classic_1");
        assertFalse(user.getAllSolvedPuzzles().isEmpty());
        // The expected balance is read from the userInitialCoin config value, not fixed, so the
        // 500 added coins must be gone whatever that value is.
        int initial = GameHandler.getInstance().getGameConfig().getGameConfigs().getInt("userInitialCoin");
        host.tap("btnSettings");
        host.tap("Account");
        host.tap("btnResetGame");
        host.tap("Yes");
        host.settle(2000);
        // The user is fetched again from the handler, so the checks do not rely on the old
        // reference being reused.
        user = GameHandler.getInstance().getUser();
        assertEquals(initial, user.getHardCoins());
        assertTrue(user.getAllSolvedPuzzles().isEmpty());
        // launchCount in UserDefaults is back to 1 and the tutorial screen is current.
        assertEquals(1, UserDefaults.getInt(RuntimeEnvironment.getApplication(), "launchCount"));
        assertEquals("GameScreenTutorialVC", host.current().getClass().getSimpleName());
    }

    @Test
    public void aboutShowsVersionAndConfigUpdateAndOpensTermsAndPrivacy() {
        AppHost host = GameStart.gameScreen();
        host.tap("btnSettings");
        host.tap("About");
        TextView version = (TextView) host.find("lblVersion");
        assertTrue(version.getText().toString().startsWith("v1."));
        host.tap("lblVersion");
        // Tapping lblVersion replaces the version text, so its first two characters must differ
        // afterwards.
        assertNotEquals("v1", version.getText().toString().substring(0, 2));
        host.tap("termsOfServiceText");
        host.tap("privacyPolicy");
        // Terms and privacy each send one outside intent, two in all, and the first goes to the
        // games site.
        assertTrue(host.outsideIntents().get(0).contains("https://www.games.example/"));
        assertEquals(2, host.outsideIntents().size());
    }
}
