/*
 * Plays the reveal and remove boosts on puzzles built by PuzzleTest.newPuzzle from a picture word
 * and a choice count, under a plain Application rather than the game's own. The helper
 * startedPuzzle starts each puzzle before any boost is played. Each test checks the guessbox or
 * the sandbox, and that the boost returns false once it has nothing left to do.
 */
package com.alvolor.plexiword.boosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.PuzzleTest;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BoostEffectsTest {

    private Puzzle startedPuzzle(String pictureWord, int choices) throws JSONException {
        Puzzle puzzle = PuzzleTest.newPuzzle(pictureWord, choices);
        puzzle.startPuzzle(true);
        return puzzle;
    }

    @Test
    public void revealLocksACorrectLetterInItsSlotUntilTheWordIsFull() throws JSONException {
        // After each reveal and clear, the locked count grows by one: 1, 2, 3. The full guessbox
        // then reads doe with every letter locked, and a fourth reveal returns false.
        Puzzle puzzle = startedPuzzle("doexy", 5);
        for (int i = 0; i < 3; i++) {
            assertTrue(new RevealLetter().playEffectForPuzzle(puzzle));
            // undo leaves revealed letters in place
            puzzle.clearGuessbox();
            assertEquals(i + 1, puzzle.getLetterOnGuessbox());
        }
        String word = "";
        for (Letter letter : puzzle.getGuessbox()) {
            assertTrue(letter.isLock());
            word += letter.getValue();
        }
        assertEquals("doe", word);
        assertFalse(new RevealLetter().playEffectForPuzzle(puzzle));
    }

    @Test
    public void removeTakesOnlyExtraLettersOutOfTheSandbox() throws JSONException {
        // With doex and 4 choices, one remove leaves three real letters in the sandbox, none of
        // them x, and a second remove returns false.
        Puzzle puzzle = startedPuzzle("doex", 4);
        assertTrue(new RemoveLetter().playEffectForPuzzle(puzzle));

        String left = "";
        for (Letter letter : puzzle.getSandbox()) {
            // Removed tiles stay in the sandbox as EMPTY_BOX, so only other values count toward
            // the three.
            if (!letter.getValue().equals(Puzzle.EMPTY_BOX)) {
                left += letter.getValue();
            }
        }
        assertEquals(3, left.length());
        assertFalse(left.contains("x"));
        assertFalse(new RemoveLetter().playEffectForPuzzle(puzzle));
    }
}
