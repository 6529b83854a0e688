package com.alvolor.plexiword.boosts;

import com.alvolor.plexiword.helpers.StringHelper;
import com.alvolor.plexiword.models.Boost;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.Puzzle;

import java.util.ArrayList;
import java.util.Random;

public class RevealLetter extends Boost
{
    // Finds the indices of the guessbox letters that still need insertion
    ArrayList<Integer> findEmptyBoxIndices(ArrayList<Letter> guessboxLetters)
    {
        ArrayList<Integer> emptyBoxIndices = new ArrayList<Integer>();

        for (int i = 0; i < guessboxLetters.size(); i++)
        {
            Letter letter = guessboxLetters.get(i);
            String letterValue = letter.getValue();

            // "empty_box" marks an unfilled slot. Locked slots are skipped.
            if (letterValue.equalsIgnoreCase("empty_box") && !letter.isLock())
            {
                emptyBoxIndices.add(i);
            }
        }
        
        return emptyBoxIndices;
    }
    
    // Finds the letter for this index of the puzzle's word
    Letter findUnlockedCorrectLetter(Puzzle puzzle, int index)
    {   
        String word = puzzle.getWord();
        String[] wordLetters = StringHelper.toArray(word);
        String letterValue = wordLetters[index];
        
        ArrayList<Letter> correctLetters = puzzle.getCorrectCharactersModel();
        for (Letter correctLetter : correctLetters)
        {
            String correctLetterValue = correctLetter.getValue();
            boolean isLocked = correctLetter.isLock();
            
            if (correctLetterValue.equalsIgnoreCase(letterValue) && !isLocked)
            {
                return correctLetter; // Found it
            }
        }
        
        return null; // None found
    }

    /**
     * Clears the guessbox, fills one random unlocked empty slot with its correct letter and locks
     * it there. Returns false when no unlocked empty slot remains.
     */
    @Override
    public boolean playEffectForPuzzle(Puzzle puzzle)
    {
        puzzle.clearGuessbox();

        ArrayList<Letter> guessboxLetters = puzzle.getGuessbox();

        // Find the indices of the guessbox letters that still need insertion
        ArrayList<Integer> emptyBoxIndices = findEmptyBoxIndices(guessboxLetters);
        if (emptyBoxIndices.size() == 0)
        {
            return false; // All guessbox letters already inserted
        }
        
        // Pick a random index from the list of empty indices
        int randomIndex = new Random().nextInt(emptyBoxIndices.size());
        int anEmptyBoxIndex = emptyBoxIndices.get(randomIndex);

        // Find the unlocked letter for this index
        Letter unlockedAndCorrectLetter = findUnlockedCorrectLetter(puzzle, anEmptyBoxIndex);
        

        // Insert the letter to this empty box
        boolean success = puzzle.moveLetterToGuessbox(unlockedAndCorrectLetter.getIdentifier(), anEmptyBoxIndex);
        
        // Lock the revealed letter in the guessbox
        puzzle.lockLetterOnGuessbox(unlockedAndCorrectLetter.getIdentifier());
        
        return success;
    }
}
