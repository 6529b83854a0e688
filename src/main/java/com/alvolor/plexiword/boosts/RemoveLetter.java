package com.alvolor.plexiword.boosts;

import com.alvolor.plexiword.models.Boost;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.Puzzle;

import java.util.ArrayList;
import java.util.Random;

/**
 * Removes a random extra letter from the puzzle's sandbox.
 */
public class RemoveLetter extends Boost
{

    /**
     * Returns false when there is no extra letter. The guessbox is cleared even then.
     */
    @Override
    public boolean playEffectForPuzzle(Puzzle puzzle)
    {
        puzzle.clearGuessbox();

        ArrayList<Letter> letters = puzzle.getExtraCharactersModel();

        // Make sure there is at least a character to remove first
        if (letters.size() > 0)
        {
            // Choose a letter at random
            int randomIndex = new Random().nextInt(letters.size());
            Letter letter = letters.get(randomIndex);

            // Then send over to the puzzle to handle it
            return puzzle.removeLetterFromSandbox(letter.getIdentifier());
        }
        else
        {
            return false;
        }

    }

}
