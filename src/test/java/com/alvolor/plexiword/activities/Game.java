package com.alvolor.plexiword.activities;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.User;

/** The game-screen tests' steps: past the tutorial to the first puzzle, and typing a word from the sandbox. */
public final class Game {
    private Game() {
    }

    /** Starts the app, solves the tutorial and continues to the game screen's first puzzle. */
    public static AppHost atFirstPuzzle() {
        AppHost host = new AppHost();
        host.start();
        host.tap("sb_slot_1");
        host.tap("sb_slot_2");
        host.tap("sb_slot_3");
        host.settle(6000);
        host.tap("onwardsButton");
        host.settle(3000);
        return host;
    }

    /** Continue on the win screen: its own button, or the video ad tip's when the tip offers an ad. */
    static void continueFromWin(AppHost host) {
        if (!host.tap("onwardsButton")) {
            host.tap("winScreenVideoAdTipFragmentContinueButton");
        }
        host.settle(3000);
    }

    static Puzzle puzzle() {
        return GameHandler.getInstance().getThemedPuzzleHandler().getActivePuzzle();
    }

    static User user() {
        return GameHandler.getInstance().getUser();
    }

    /** Taps, for each letter of the word, the first sandbox slot that holds it. */
    static void type(AppHost host, String word) {
        for (char c : word.toCharArray()) {
            int slot = 0;
            for (Letter letter : puzzle().getSandbox()) {
                slot++;
                if (letter.getValue().equals(String.valueOf(c))) {
                    host.tap("sb_slot_" + slot);
                    break;
                }
            }
        }
    }

    /** Whether a dialog fragment of this type is open on the current screen. */
    static boolean showing(AppHost host, Class<?> dialog) {
        for (androidx.fragment.app.Fragment fragment : ((androidx.fragment.app.FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (dialog.isInstance(fragment) && fragment.isAdded()) return true;
        }
        return false;
    }

    static String screen(AppHost host) {
        return host.current().getClass().getSimpleName();
    }
}
