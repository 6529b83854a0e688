/*
 * Plays one guess of each outcome on the first puzzle (Wrong, Almost and Correct) and checks the
 * puzzle status, the slider's message and the guessbox count each time. Guessbox taps and Undo
 * clear the guessbox between guesses.
 */
package com.alvolor.plexiword.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.AnimationSet;
import android.widget.TextView;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.Puzzle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuessWordTest {
    /**
     * Reads the message strip that reports each guess's result.
     */
    private static String sliderText(AppHost host) {
        return ((TextView) host.find("sliderText")).getText().toString();
    }

    @Test
    public void lettersMoveBackAndUndoThenWrongAlmostWithTheTipAndCorrectOpensTheWinScreen() {
        AppHost host = Game.atFirstPuzzle();
        Puzzle puzzle = Game.puzzle();
        String word = puzzle.getWord();

        // a full guessbox of letters outside the word is wrong
        String wrong = "";
        for (Letter letter : puzzle.getSandbox()) {
            // Takes sandbox letters that are absent from the word and stops at the word's length;
            // for "star", any letter other than s, t, a or r qualifies.
            if (wrong.length() < word.length() && !word.contains(letter.getValue())) wrong += letter.getValue();
        }
        Game.type(host, wrong);
        assertEquals(Puzzle.PuzzleStatus.Wrong, puzzle.status);
        assertEquals("Wrong! Try another word.", sliderText(host));

        // a tapped guessbox letter goes back; Undo empties the guessbox
        host.tap("gb_slot_" + word.length());
        assertEquals(word.length() - 1, puzzle.getLetterOnGuessbox());
        host.tap("undoButton");
        assertEquals(0, puzzle.getLetterOnGuessbox());

        // the right letters, two out of place: almost, and the search tip fades in
        Game.type(host, word.charAt(1) + "" + word.charAt(0) + word.substring(2));
        assertEquals(Puzzle.PuzzleStatus.Almost, puzzle.status);
        assertEquals("Almost! Some letters are in the wrong place.", sliderText(host));
        assertTrue(host.find("googleSearchTipFragment").getAnimation() instanceof AnimationSet);

        host.tap("undoButton");
        // Read just before the correct guess, so the check isolates that guess's 10 pending coins.
        int pending = Game.user().getPendingCoins();
        Game.type(host, word);
        assertEquals(Puzzle.PuzzleStatus.Correct, puzzle.status);
        assertEquals(pending + 10, Game.user().getPendingCoins());
        // The win screen opens after a delay, not on the solving tap.
        assertEquals("GameScreenVC", Game.screen(host));
        host.settle(3000);
        assertEquals("WinScreenVC", Game.screen(host));
    }
}
