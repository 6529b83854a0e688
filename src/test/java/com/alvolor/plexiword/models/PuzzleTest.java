/*
 * Checks Puzzle's guessbox and sandbox rules on a puzzle for "doe", built from a map and one
 * picture whose word supplies the extra letters. startedPuzzle attaches a listener that records
 * verdicts in order. type moves the first sandbox letter that matches each character and asserts
 * that each move succeeds. The tests check the verdict once the three-slot guessbox is full, moves
 * between sandbox and guessbox slots, refusal of a letter when the guessbox is full, clearing of
 * unlocked letters, shuffling, and trimming of extras to the sandbox size.
 */
package com.alvolor.plexiword.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PuzzleTest {
    private final List<String> verdicts = new ArrayList<>();

    /** Word "doe"; the extras are the picture word's other letters ("Doe, xy" among 5 choices: sandbox d o e x y). */
    public static Puzzle newPuzzle(String pictureWord, int choices) throws JSONException {
        Picture picture = new Picture();
        picture.updateData(new JSONObject().put("key", "k").put("host", "").put("word", pictureWord)
                .put("wordRevealed", false).put("url", "").put("filename", "f").put("fileExtension", ".jpg"));
        ArrayList<Picture> pictures = new ArrayList<>(List.of(picture));
        HashMap<String, Object> json = new HashMap<>();
        json.put("id", "7");
        json.put("word", "doe");
        json.put("coinReward", 20);
        json.put("enable", "1");
        json.put("order", 1);
        json.put("images", pictures);
        // choices sets the sandbox size. With 5 choices and a three-letter word, there is room for
        // two extra letters.
        return new Puzzle(json, choices);
    }

    private Puzzle startedPuzzle() throws JSONException {
        Puzzle puzzle = newPuzzle("Doe, xy", 5);
        puzzle.setListener(new Puzzle.PuzzleListener() {
            public void didSolveAlmost() { verdicts.add("almost"); }
            public void didSolvePuzzle() { verdicts.add("correct"); }
            public void didGuessWrong() { verdicts.add("wrong"); }
        });
        // The sandbox is filled here, and it must be filled before any letter can move.
        puzzle.startPuzzle(false);
        return puzzle;
    }

    private void type(Puzzle puzzle, String letters) {
        for (char c : letters.toCharArray()) {
            for (Letter letter : puzzle.getSandbox()) {
                if (letter.getValue().equals(String.valueOf(c))) {
                    assertTrue(puzzle.moveLetterToGuessbox(letter.getIdentifier()));
                    // The break moves one letter per character; a character with no matching
                    // letter moves nothing and fails no assert.
                    break;
                }
            }
        }
    }

    @Test
    public void fullGuessboxIsJudgedCorrectAlmostOrWrong() throws JSONException {
        Puzzle correct = startedPuzzle();
        type(correct, "do");
        // No verdict is given until all three slots are full.
        assertTrue(verdicts.isEmpty());
        type(correct, "e");
        assertEquals(Puzzle.PuzzleStatus.Correct, correct.status);

        // right letters, two out of place
        Puzzle swapped = startedPuzzle();
        type(swapped, "deo");
        assertEquals(Puzzle.PuzzleStatus.Almost, swapped.status);

        // one wrong letter, the rest in place
        Puzzle oneOff = startedPuzzle();
        type(oneOff, "dox");
        // Two letters in place plus one wrong letter still counts as Almost.
        assertEquals(Puzzle.PuzzleStatus.Almost, oneOff.status);

        Puzzle wrong = startedPuzzle();
        type(wrong, "xyd");
        // With x and y wrong and d out of place, the verdict is Wrong.
        assertEquals(Puzzle.PuzzleStatus.Wrong, wrong.status);

        // Each filled puzzle reports once, in the order the puzzles were filled.
        assertEquals(List.of("correct", "almost", "almost", "wrong"), verdicts);
    }

    @Test
    public void letterMovesToGuessboxAndBackToItsSandboxSlot() throws JSONException {
        Puzzle puzzle = startedPuzzle();
        // Index 1 holds "o", since the sandbox starts in the order d o e x y.
        Letter o = puzzle.getSandbox().get(1);

        assertTrue(puzzle.moveLetterToGuessbox(o.getIdentifier()));
        // The slot the letter leaves holds EMPTY_BOX, and the letter takes the first free guessbox
        // slot.
        assertEquals(Puzzle.EMPTY_BOX, puzzle.getSandbox().get(1).getValue());
        assertEquals(o, puzzle.getGuessbox().get(0));
        assertEquals(1, puzzle.getLetterOnGuessbox());
        // the same letter cannot be moved twice
        assertFalse(puzzle.moveLetterToGuessbox(o.getIdentifier()));

        assertTrue(puzzle.removeLetterFromGuessbox(o.getIdentifier()));
        // The letter goes back to its own sandbox index, 1, and not to any free slot.
        assertEquals(o, puzzle.getSandbox().get(1));
        assertEquals(Puzzle.EMPTY_BOX, puzzle.getGuessbox().get(0).getValue());
        assertEquals(0, puzzle.getLetterOnGuessbox());
    }

    @Test
    public void fullGuessboxTakesNoMoreLetters() throws JSONException {
        Puzzle puzzle = startedPuzzle();
        type(puzzle, "xyd");
        Letter e = puzzle.getSandbox().get(2);
        // After "xyd" the guessbox is full, so "e" is refused and stays at index 2.
        assertFalse(puzzle.moveLetterToGuessbox(e.getIdentifier()));
        assertEquals("e", puzzle.getSandbox().get(2).getValue());
    }

    @Test
    public void undoReturnsEveryUnlockedLetterAndResetsTheVerdict() throws JSONException {
        Puzzle puzzle = startedPuzzle();
        type(puzzle, "xyd");
        // Slot 2 holds "d", and locking it keeps it in place when the guessbox is cleared.
        puzzle.lockLetterOnGuessbox(puzzle.getGuessbox().get(2).getIdentifier());

        puzzle.clearGuessbox();

        // Only the locked letter remains. "x" goes back to index 3, and the Wrong verdict becomes
        // Unsolve.
        assertEquals(1, puzzle.getLetterOnGuessbox());
        assertEquals("d", puzzle.getGuessbox().get(2).getValue());
        assertEquals(Puzzle.EMPTY_BOX, puzzle.getGuessbox().get(0).getValue());
        assertEquals("x", puzzle.getSandbox().get(3).getValue());
        assertEquals(Puzzle.PuzzleStatus.Unsolve, puzzle.status);
    }

    @Test
    public void shuffleKeepsTheSameLettersAndTheyStillMove() throws JSONException {
        Puzzle puzzle = startedPuzzle();
        type(puzzle, "d");
        // The shuffle happens with one letter already in the guessbox.
        puzzle.shuffleSandbox();

        List<String> values = new ArrayList<>();
        for (Letter letter : puzzle.getSandbox()) {
            values.add(letter.getValue());
        }
        values.sort(null);
        // Sorted, the values show the same letters plus EMPTY_BOX's value "empty_box", so
        // shuffling neither adds nor loses letters.
        assertEquals(List.of("e", "empty_box", "o", "x", "y"), values);
        // the letters left sit in front, the empty slot last
        assertEquals(Puzzle.EMPTY_BOX, puzzle.getSandbox().get(4).getValue());
        type(puzzle, "oe");
        // Letters still move after the shuffle, and finishing "doe" is judged Correct.
        assertEquals(Puzzle.PuzzleStatus.Correct, puzzle.status);
    }

    @Test
    public void aLongPictureWordFillsTheSandboxWithJustTheExtrasItHasRoomFor() throws JSONException {
        // "xyz" offers three extras but only two fit in 5 slots. The word's letters come first,
        // and "z" is dropped.
        Puzzle puzzle = newPuzzle("Doe, xyz", 5);
        puzzle.startPuzzle(false);

        List<String> values = new ArrayList<>();
        for (Letter letter : puzzle.getSandbox()) {
            values.add(letter.getValue());
        }
        assertEquals(List.of("d", "o", "e", "x", "y"), values);
    }
}
