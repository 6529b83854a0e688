package com.alvolor.plexiword.ads;

import static org.junit.Assert.assertEquals;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.activities.Game;
import com.alvolor.plexiword.activities.GameScreenVC;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.models.Puzzle;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/**
 * A player past the tutorial (or a new one), for the ad tests: starts the game through AppHost and solves puzzles
 * on the letter tiles. With the AppLovin stand-in an ad shows as a plain "Advertisement" strip or a
 * full-screen dialog with a Close button.
 */
class AdPlayer {
    AppHost host = new AppHost();
    final GameHandler game = ((PlexiwordApplication) RuntimeEnvironment.getApplication()).getGameHandler();

    void start() {
        game.getUser().setHasFinishedTutorial(true);
        game.getUser().saveGameState();
        host.start();
    }

    /** A new player: the tutorial first, then the game screen. */
    void startWithTutorial() {
        host = Game.atFirstPuzzle();
    }

    /** Taps the current puzzle's word on the letter tiles, then waits for the win screen. */
    void solvePuzzle() throws Exception {
        Field field = GameScreenVC.class.getDeclaredField("puzzle");
        field.setAccessible(true);
        String word = ((Puzzle) field.get(host.current())).getWord();
        String screen = host.screen();
        Set<String> used = new HashSet<>();
        for (char letter : word.toCharArray()) {
            Matcher tile = Pattern.compile("#(sb_slot_\\d+) \\[sb_" + letter + "\\]").matcher(screen);
            while (tile.find() && !used.add(tile.group(1))) {
            }
            host.tap(tile.group(1));
        }
        host.settle(4000);
        assertEquals("WinScreenVC", host.current().getClass().getSimpleName());
    }

    /** Solves a puzzle and leaves the win screen: the free-coins opt-in is then due. */
    void solvePuzzleAndGoBack() throws Exception {
        solvePuzzle();
        host.back();
        host.settle(1000);
    }

    int coins() {
        return game.getUser().getHardCoins();
    }
}
