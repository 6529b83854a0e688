/*
 * Checks the theme packs screen using the game handler from the Robolectric application, whose
 * user record is seeded before the screen opens. The helper themePacks builds a player past the
 * tutorial with a coin balance, one unlocked pack and any fully solved packs, then enters the
 * screen from the themes button. Each test taps a tile, then asserts which activity is current,
 * what the user record holds afterwards and which intents left the app. The handler and user
 * fields are read when the test instance is built, before any host starts.
 */
package com.alvolor.plexiword.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.models.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ThemePacksTest {
    /**
     * Read from the application object Robolectric creates for each test, so every test starts
     * from that run's handler and its user.
     */
    private final GameHandler handler = ((PlexiwordApplication) RuntimeEnvironment.getApplication()).getGameHandler();
    private final User user = handler.getUser();

    /** A player past the tutorial with these coins and packs, on the theme packs screen. */
    private AppHost themePacks(int coins, String unlocked, String... completed) {
        user.setHasFinishedTutorial(true);
        user.saveGameState();
        AppHost host = new AppHost();
        host.start();
        user.setHardCoins(coins);
        user.addUnlockedTheme(unlocked);
        for (String key : completed) {
            for (String puzzle : handler.getThemedPuzzleHandler().getThemeManager().getThemeWithKey(key).getEnabledPuzzles()) {
                user.addSolvedPuzzle(key, puzzle);
            }
            user.addCompletedTheme(key);
        }
        host.tap("themesButton");
        assertEquals("ThemePacksVC", host.current().getClass().getSimpleName());
        return host;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode as on a phone: the coin icon must be an image file
    public void gridShowsEachThemeWithProgressAndHeader() {
        // The (?s) flag lets .* cross line breaks in the screen dump. The pattern needs a quoted
        // count such as "2/4", then the In Progress text, then the Classic tile, in that order.
        String screen = themePacks(200, "classic").screen();
        assertTrue(screen, screen.matches("(?s).*\"\\d+/\\d+\".*\"In Progress\".*\"Classic\".*"));
        assertTrue(screen, screen.contains("[in_progress_header]") && screen.contains("[hard_header]"));
        // The locked Nature tile shows its price as the coin picture followed by 300, the same
        // cost the purchase tests use: 500 minus 300 leaves 200, and 299 is too few.
        assertTrue(screen, screen.contains("\"Nature\"") && screen.contains("\"<image>300\""));
    }

    @Test
    public void aNewPlayersClassicPackIsUnlockedAndPlaysAtOnce() {
        // A new player from Game.atFirstPuzzle goes straight from the classic tile to the game
        // screen with no purchase step, and classic then counts as unlocked.
        AppHost host = Game.atFirstPuzzle();
        host.tap("themesButton");
        host.tap("Classic");
        assertEquals("GameScreenVC", host.current().getClass().getSimpleName());
        assertTrue(user.isThemeUnlocked("classic"));
    }

    @Test
    public void playingAnUnlockedPackOpensTheGameOnIt() {
        AppHost host = themePacks(200, "nature");
        host.tap("Nature");
        assertEquals("GameScreenVC", host.current().getClass().getSimpleName());
        // The game screen's pack label names the pack that was opened.
        assertTrue(host.screen().contains("#textThemePackLabel \"Nature\""));
    }

    @Test
    public void buyingALockedPackUnlocksItForItsCost() {
        // Each spent-credits event on the default EventCenter is recorded by name. Exactly one is
        // expected for the single purchase.
        List<String> events = new ArrayList<>();
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.spentcredits", new EventListener() {
            @Override
            public void onEvent(@NonNull Event event) {
                events.add(event.getName());
            }
        });
        AppHost host = themePacks(500, "classic");
        host.tap("Nature");
        // OK on the confirmation completes the purchase, so Nature becomes unlocked, 500 - 300 =
        // 200 coins remain, and the game screen opens.
        host.tap("btnThemePackConfirmationOk");
        assertEquals("GameScreenVC", host.current().getClass().getSimpleName());
        assertTrue(user.isThemeUnlocked("nature"));
        assertEquals(200, user.getHardCoins());
        assertEquals(1, events.size());
    }

    @Test
    public void withTooFewCoinsTheStoreOpensAndThePackStaysLocked() {
        // 299 is one coin under the price, so OK opens the in-app purchase list instead, and
        // neither the lock nor the balance changes.
        AppHost host = themePacks(299, "classic");
        host.tap("Nature");
        host.tap("btnThemePackConfirmationOk");
        assertNotNull(host.find("lstIAPTable"));
        assertFalse(user.isThemeUnlocked("nature"));
        assertEquals(299, user.getHardCoins());
    }

    @Test
    public void aCompletedPackIsReplayedForFreeThroughItsAlert() {
        // Classic is passed as both unlocked and completed, so its tile raises an alert. Yes opens
        // the game with classic flagged for replay and leaves the 200 coins untouched.
        AppHost host = themePacks(200, "classic", "classic");
        host.tap("Classic");
        assertNotNull(host.find("Yes"));
        host.tap("Yes");
        assertEquals("GameScreenVC", host.current().getClass().getSimpleName());
        assertTrue(user.isThemePackKeyForReplay("classic"));
        assertEquals(200, user.getHardCoins());
    }

    @Test
    public void whenEveryPackIsDoneTheOutOfPuzzlesPopupShows() {
        // Both classic and nature are completed here. The dump must contain a dialog line, and the
        // activity's fragment manager must hold a fragment whose class is DialogOutOfPuzzles; the
        // cast assumes the current activity is a FragmentActivity.
        AppHost host = themePacks(200, "nature", "classic", "nature");
        assertTrue(host.screen(), host.screen().contains("dialog: "));
        assertNotNull(((androidx.fragment.app.FragmentActivity) host.current()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("DialogOutOfPuzzles")).findFirst().orElse(null));
    }

    @Test
    public void aSpecialOfferTileOpensTheOtherAppsStorePage() {
        // Fourteen solved ids are recorded under classic before the screen is built, and the offer
        // tile is expected to be on the grid with this progress.
        for (int i = 0; i < 14; i++) {
            user.addSolvedPuzzle("classic", "solved" + i);
        }
        AppHost host = themePacks(200, "classic");
        host.tap("Word Beach");
        // The tap leaves the packs screen current and sends exactly one outside intent, which must
        // be a store details URI.
        assertEquals("ThemePacksVC", host.current().getClass().getSimpleName());
        assertEquals(1, host.outsideIntents().size());
        assertTrue(host.outsideIntents().get(0), host.outsideIntents().get(0).contains("market://details"));
    }
}
