/*
 * Models one word puzzle round: the answer's letters plus extra letters sit in a sandbox list, and
 * the player moves them by identifier into a guessbox list with one slot per answer letter, where
 * a vacant slot holds an EMPTY_BOX placeholder letter. startPuzzle must run first: it builds the
 * sandbox, optionally shuffles it, builds the empty guessbox and sets running, and every move and
 * removal checks that flag. Two identifier-to-index maps record where each letter sits, and a
 * letter's sandbox entry is kept while it is on the guessbox so removal can return it to its old
 * slot. Each successful move grades the guess once the placed count equals the word length,
 * setting status and calling the listener. The whole play state round-trips through toJSON and
 * updateData, while hashMapValue and the map constructors carry only the descriptive fields.
 */
package com.alvolor.plexiword.models;

import android.annotation.SuppressLint;

import com.alvolor.plexiword.helpers.ArrayHelper;
import com.alvolor.plexiword.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Puzzle {
    /**
     * Set by checkIfCorrectAnswer when a guess is graded and reset to Unsolve by
     * removeLetterFromGuessbox; stored in JSON by its lowercase label.
     */
    public PuzzleStatus status = PuzzleStatus.Unsolve;

    /**
     * Value that marks a vacant slot: placeholder letters carry it with an empty identifier, and
     * every check compares against it ignoring case, so the boxes keep a fixed size and a vacant
     * slot is told apart from a letter by this value alone.
     */
    public static final String EMPTY_BOX = "empty_box";

    private String identifier;

    private String word;
    // the other characters that isn't in puzzle word
    protected HashMap<String, Letter> extraCharactersModel;

    /* the characters of puzzle word
     * (will be moved to the other position but the characters won't change)
     */
    protected ArrayList<Letter> correctCharactersModel;

    // the characters that have been locked on the guess-box
    protected ArrayList<Letter> lockedCharactersModel;

    // the amount of letter has been moved from the sandbox to the guessbox
    int guessboxLetterCount;

    // flag that is checking if the puzzle is running or not
    boolean running;

    // the identifier of the character as there would be a case of non-distinct character (e.g puzzle word is doe and candidate letter is ddde), as d is repeated thrice
    int counterIdentifier;

    /**
     * Total number of sandbox slots, answer letters plus extras; startPuzzle raises it to at least
     * the word length, and fillVacantSlotsOfSandbox rebuilds the sandbox to exactly this size.
     */
    private int choicesCount;

    /**
     * Coin reward; 20 unless a map constructor or updateData sets it.
     */
    private int reward;

    private int order;

    private String theme;
    private boolean enable;

    private String facebookShareImageUrl;

    /**
     * When no extra characters are supplied, the first picture's word seeds them in
     * createExtraCharacters.
     */
    private ArrayList<Picture> images;

    // The position of the letter containing on the sandbox
    private Map<String, Integer> sandboxLetterPositions;

    // The position of the letter containing on the guess-box
    private Map<String, Integer> guessboxLetterPositions;

    /**
     * Holds exactly word.length() entries after setUpGuessbox; moves and removals replace entries
     * instead of adding or removing them, so stored indices stay valid.
     */
    private ArrayList<Letter> guessbox;
    /**
     * Holds choicesCount entries once started; a letter moved out leaves an EMPTY_BOX placeholder
     * behind.
     */
    private ArrayList<Letter> sandbox;

    /**
     * Raw extra strings; if still null when the sandbox is set up they are generated and kept
     * here, so a later setup reuses them.
     */
    private String[] extraCharacters;

    private PuzzleListener listener;

    public interface PuzzleListener {
        void didSolveAlmost();
        void didSolvePuzzle();
        void didGuessWrong();
    }

    /**
     * Each constant carries the lowercase label that toString returns and enumValue parses back,
     * which is how status is written to and read from JSON.
     */
    public enum PuzzleStatus {
        Unsolve("unsolve"),
        Almost("almost"),
        Wrong("wrong"),
        Correct("correct");

        private String label;

        private PuzzleStatus(String label) {
            this.label = label;
        }

        /**
         * Case-sensitive inverse of toString; any other string, for example "Correct", yields
         * null.
         */
        public static PuzzleStatus enumValue(final String value) {
            if (value.equals("unsolve")) return Unsolve;
            if (value.equals("correct")) return Correct;
            if (value.equals("wrong")) return Wrong;
            if (value.equals("almost")) return Almost;
            return null;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Starts with empty boxes and maps, an empty word, reward 20 and enable false; identifier,
     * theme and extraCharacters stay null until set.
     */
    public Puzzle() {
        this.extraCharactersModel = new HashMap<String, Letter>();
        this.correctCharactersModel = new ArrayList<Letter>();
        this.lockedCharactersModel = new ArrayList<Letter>();
        this.guessboxLetterCount = 0;
        this.running = false;
        this.counterIdentifier = 0;

        this.choicesCount = 0;
        this.sandboxLetterPositions = new HashMap<String, Integer>();
        this.guessboxLetterPositions = new HashMap<String, Integer>();

        this.guessbox = new ArrayList<Letter>();
        this.sandbox = new ArrayList<Letter>();

        this.images = new ArrayList<Picture>();

        this.word = "";
        this.reward = 20;
        this.order = 0;
        this.enable = false;

        this.facebookShareImageUrl = "";
    }

    /**
     * Serializes each letter with Letter.toJSON in list order; lettersFromJSON reads the result
     * back.
     */
    private JSONArray lettersToJSON(ArrayList<Letter> letters) throws JSONException
    {
        JSONArray lettersJSONArray = new JSONArray();
        for (Letter letter : letters) {
            lettersJSONArray.put(letter.toJSON());
        }
        return lettersJSONArray;
    }

    /**
     * Builds a fresh Letter per array element, filled by Letter.updateData, keeping the array
     * order.
     */
    private ArrayList<Letter> lettersFromJSON(JSONArray jsonArray) throws JSONException {
        ArrayList<Letter> letters = new ArrayList<Letter>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Letter letter = new Letter();
            letter.updateData(jsonObject);
            letters.add(letter);
        }
        return letters;
    }

    /**
     * Rebuilds an identifier-to-index map; a key whose lookup throws JSONException is left out
     * instead of failing the whole load.
     */
    private HashMap<String, Integer> intMapFromJSON(JSONObject jsonObject) {

        HashMap<String, Integer> outMap = new HashMap<String, Integer>();

        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                Object value = jsonObject.get(key);
                outMap.put(key, (Integer)value);
            } catch (JSONException e) {
                // Something went wrong!
            }
        }
        return outMap;
    }

    /**
     * Writes each identifier and its slot index as a JSON property, the form intMapFromJSON reads.
     */
    private JSONObject intMapToJSON(Map<String, Integer> intMap) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        for (String key : intMap.keySet()) {
            Integer value = intMap.get(key);
            jsonObject.put(key, value);
        }
        return jsonObject;
    }

    /**
     * Mirrors a lock change onto the correctCharactersModel letter with the same identifier,
     * stopping at the first match; for an extra letter nothing matches and that list is unchanged.
     */
    private void setLetterLock(Letter letter, boolean lock) {
        for (Letter correctCharactersModelLetter : this.correctCharactersModel) {
            if (letter.getIdentifier().equals(correctCharactersModelLetter.getIdentifier())) {
                correctCharactersModelLetter.setLock(lock);
                break;
            }
        }
    }

    public Puzzle(JSONObject json, String[] extraCharacters) {
        this();
        this.extraCharacters = extraCharacters;
    }

    public Puzzle(JSONObject json, int choicesCount) {
        this();
    }

    /**
     * The map must hold Integer values for "coinReward" and "order"; a missing one throws on
     * unboxing. choicesCount is the word length plus the number of extra characters given.
     */
    public Puzzle(HashMap<String, Object> json, String[] extraCharacters) {
        this();
        this.extraCharacters = extraCharacters;
        this.identifier = (String)json.get("id");
        this.word = (String)json.get("word");
        this.choicesCount = extraCharacters.length + (this.word != null ? this.word.length() : 0);
        this.reward = ((Integer)json.get("coinReward")).intValue();
        this.enable = StringHelper.stringToBool((String)json.get("enable"));
        this.order = ((Integer)json.get("order")).intValue();
        this.facebookShareImageUrl = (String)json.get("facebookShareImageUrl");
        // The images list is stored as the same object held in the map, so later changes through
        // either reference are shared.
        this.images = (ArrayList<Picture>)json.get("images");
        this.theme = (String)json.get("theme");
    }

    /**
     * Here extraCharacters stays null, so startPuzzle derives the extras from the first image's
     * word to fill choicesCount slots.
     */
    public Puzzle(HashMap<String, Object> json, int choicesCount) {
        this();
        this.choicesCount = choicesCount;
        this.identifier = (String)json.get("id");
        this.word = (String)json.get("word");
        this.reward = ((Integer)json.get("coinReward")).intValue();
        this.enable = StringHelper.stringToBool((String)json.get("enable"));
        this.order = ((Integer)json.get("order")).intValue();
        this.facebookShareImageUrl = (String)json.get("facebookShareImageUrl");
        this.images = (ArrayList<Picture>)json.get("images");
        this.theme = (String)json.get("theme");
    }

    /**
     * Produces the same keys the map constructors read, with enable turned into a string through
     * StringHelper; play state and extraCharacters are not included.
     */
    public HashMap<String, Object> hashMapValue() {
        HashMap<String,Object> out = new HashMap<String, Object>();
        out.put("id", this.identifier);
        out.put("word", this.word);
        out.put("coinReward", this.reward);
        out.put("order", this.order);
        out.put("enable", StringHelper.boolToString(this.enable));
        out.put("facebookShareImageUrl", this.facebookShareImageUrl);
        out.put("images", this.images);
        out.put("theme", this.theme);
        return out;
    }

    /**
     * True only when the identifier is "1".
     */
    public boolean isTutorial() {
        return this.identifier.equalsIgnoreCase("1");
    }

    public PuzzleListener getListener() {
        return listener;
    }

    public ArrayList<Letter> getGuessbox() {
        return guessbox;
    }

    public ArrayList<Letter> getSandbox() {
        return sandbox;
    }

    /**
     * The number of letters moved from the sandbox to the guessbox.
     */
    public int getLetterOnGuessbox() {
        return guessboxLetterCount;
    }

    public void setListener(PuzzleListener listener) {
        this.listener = listener;
    }


    public String getWord() {
        return word;
    }

    /**
     * Stores the word lower-cased with the default locale, which the lint suppression covers; a
     * null argument throws.
     */
    @SuppressLint("DefaultLocale")
    public void setWord(String word) {
        this.word = word.toLowerCase();
    }

    public int getReward() {
        return reward;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getOrder() {
        return order;
    }

    public String getFacebookShareImageUrl() {
        return facebookShareImageUrl;
    }

    public void setFacebookShareImageUrl(String facebookShareImageUrl) {
        this.facebookShareImageUrl = facebookShareImageUrl;
    }

    public ArrayList<Picture> getImages() {
        return images;
    }

    public void setImages(ArrayList<Picture> images) {
        this.images = images;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getIdentifier() {return identifier;}

    /**
     * Does nothing when already running or when the word is null or empty, so a second call keeps
     * the current boxes. Example: word "doe" with choicesCount 0 is raised to 3, so
     * createExtraCharacters is asked for zero extras.
     */
    public void startPuzzle(boolean randomized) {
        if (!this.running && this.word != null && this.word.length() > 0) {
            if (choicesCount < this.word.length()) {
                choicesCount = this.word.length();
            }
            // Restarts at zero because setUpGuessbox below empties every slot.
            this.guessboxLetterCount = 0;
            // The sandbox is built before the guessbox, and shuffling happens in between so
            // positions are recorded for the shuffled order.
            this.setUpSandbox();
            if (randomized) {
                this.shuffleSandbox();
            }
            this.setUpGuessbox();
            this.running = true;
        }
    }

    /**
     * Unlocks every occupied guessbox slot and the matching correct letter; lockedCharactersModel
     * is left as it is.
     */
    public void unlockLettersOnGuessbox() {
        for (Letter letter : guessbox) {
            if (!letter.getValue().equalsIgnoreCase(EMPTY_BOX)) {
                letter.setLock(false);
                this.setLetterLock(letter, false);
            }
        }
    }

    /**
     * Locks every occupied guessbox slot and the matching correct letter, which stops
     * canRemoveLetterFromGuessbox from allowing their removal.
     */
    public void lockLettersOnGuessbox() {
        for (Letter letter : guessbox) {
            if (!letter.getValue().equalsIgnoreCase(EMPTY_BOX)) {
                letter.setLock(true);
                this.setLetterLock(letter, true);
            }
        }
    }

    /**
     * Finds the letter by its stored guessbox index, locks it, records it in lockedCharactersModel
     * and mirrors the lock; an identifier not on the guessbox is ignored.
     */
    public void lockLetterOnGuessbox(String identifier) {
        if (this.guessboxLetterPositions.containsKey(identifier)) {
            int position = this.guessboxLetterPositions.get(identifier);
            Letter letter = this.guessbox.get(position);
            letter.setLock(true);
            this.lockedCharactersModel.add(letter);
            this.setLetterLock(letter, true);
        }
    }

    /**
     * Reverses the lock by identifier; an identifier not on the guessbox is ignored and
     * lockedCharactersModel is left as it is.
     */
    public void unlockLetterOnGuessbox(String identifier) {
        if (this.guessboxLetterPositions.containsKey(identifier)) {
            int position = this.guessboxLetterPositions.get(identifier);
            Letter letter = this.guessbox.get(position);
            letter.setLock(false);
            this.setLetterLock(letter, false);
        }
    }

    /**
     * Index-based variant: out-of-range positions are ignored, and unlike the identifier version
     * it does not add to lockedCharactersModel.
     */
    public void lockLetterOnGuessbox(int position) {
        if (position >= 0 && position < this.guessbox.size()) {
            Letter letter = this.guessbox.get(position);
            letter.setLock(true);
            this.setLetterLock(letter, true);
        }
    }

    public void unlockLetterOnGuessbox(int position) {
        if (position >= 0 && position < this.guessbox.size()) {
            Letter letter = this.guessbox.get(position);
            letter.setLock(false);
            this.setLetterLock(letter, false);
        }
    }

    /**
     * Sends every unlocked letter back to the sandbox through removeLetterFromGuessbox; locked
     * letters stay because that call refuses them. Iterating while the callee replaces entries
     * works because ArrayList.set is not a structural change.
     */
    public void clearGuessbox() {
        for (Letter letter : this.guessbox) {
            if (!letter.getValue().equalsIgnoreCase(EMPTY_BOX)){
                this.removeLetterFromGuessbox(letter.getIdentifier());
            }
        }
    }

    protected boolean checkIfSpelledLikeClue() {
        return false;
    }

    protected boolean checkIfAlmostCorrect() {
        return false;
    }

    /**
     * Grades only when the number of placed letters equals the word length; before that it returns
     * false and leaves status alone. With no listener it returns false without grading at all.
     */
    protected boolean checkIfCorrectAnswer() {
        boolean isCorrect = false;

        if (this.listener == null) return isCorrect;

        // when running out of space, check if the player has correctly spelled the word
        if (this.guessboxLetterCount == this.word.length()) {
            // Concatenates slot values in order; every slot is occupied here because the placed
            // count equals the slot count.
            String userWord = "";
            for (Letter letter : this.guessbox) {
                userWord += letter.getValue();
            }

            if (userWord.equalsIgnoreCase(this.word)) {
                this.listener.didSolvePuzzle();
                isCorrect = true;
                status = PuzzleStatus.Correct;
            } else if (this.getNumberOfWrongLetters()== 0 && this.getNumberOfWrongOrderLetters() <= 2){
                status = PuzzleStatus.Almost;
                this.listener.didSolveAlmost();
            } else if (this.getNumberOfWrongLetters() <= 1 && this.getNumberOfWrongOrderLetters() <= 1){
                status = PuzzleStatus.Almost;
                this.listener.didSolveAlmost();
            } else {
                // Anything else, e.g. "xyz" for "doe" with 3 wrong letters, is Wrong.
                status = PuzzleStatus.Wrong;
                this.listener.didGuessWrong();
            }
        }

        return isCorrect;
    }
    /**
     * True only for an in-range index while running, on an occupied slot that is not locked.
     */
    protected boolean canRemoveLetterFromGuessbox(int guessBoxPosition) {
        boolean canRemove = false;

        if (((guessBoxPosition >= 0) && (guessBoxPosition < this.guessbox.size()))) {
            if (this.running) {
                Letter letter = this.guessbox.get(guessBoxPosition);

                if (!letter.getValue().equalsIgnoreCase(Puzzle.EMPTY_BOX) && !letter.isLock()) {
                    canRemove = true;
                }
            }
        }

        return canRemove;
    }

    /**
     * Counts guessbox letters left over after each word letter claims one matching guess letter,
     * ignoring case and position, so repeats count once each: for "doe", guess d,d,o leaves one d
     * unmatched (1) and o,e,d leaves none (0).
     */
    protected int getNumberOfWrongLetters() {
        int numberOfWrongLetter = 0;
        ArrayList<String> wordLetters = new ArrayList<String>(Arrays.asList(StringHelper.toArray(word)));

        // Works on a copy so removing matched letters leaves the real guessbox alone.
        ArrayList<Letter> wrong = new ArrayList<Letter>(this.guessbox);
        for (String letter : wordLetters) {
            for (int i = 0; i < wrong.size(); i++) {
                Letter guess = wrong.get(i);
                if (letter.equalsIgnoreCase(guess.getValue())) {
                    // Stops at the first match so one word letter claims only one guess letter.
                    wrong.remove(i);
                    break;
                }
            }
        }

        numberOfWrongLetter = wrong.size();
        return numberOfWrongLetter;
    }

    /**
     * Counts positions where the guess differs from the word, so foreign letters count too: "deo"
     * for "doe" gives 2. Relies on the guessbox having at least word.length() slots, as
     * setUpGuessbox makes it.
     */
    protected int getNumberOfWrongOrderLetters() {
        int numberOfWrongOrder = 0;
        ArrayList<String> letters = new ArrayList<String>(Arrays.asList(StringHelper.toArray(word)));
        for (int i = 0; i < letters.size(); i++) {
            String letter = letters.get(i);
            if (!letter.equalsIgnoreCase(guessbox.get(i).getValue())) {
                numberOfWrongOrder++;
            }
        }

        return numberOfWrongOrder;
    }

    /**
     * Targets the first empty slot; on a full guessbox nextAvailableSlot gives -1, which fails the
     * range check, so false is returned.
     */
    public boolean moveLetterToGuessbox(String identifier) {
        return this.moveLetterToGuessbox(identifier, this.nextAvailableSlot(this.guessbox));
    }

    /**
     * Moves only while running, for a letter with a stored sandbox position, when that sandbox
     * slot is occupied and the target slot is empty; otherwise returns false and changes nothing.
     */
    public boolean moveLetterToGuessbox(String identifier, int guessBoxPosition) {

        boolean moved = false;

        if (this.running && this.sandboxLetterPositions.containsKey(identifier)) {
            int sandBoxPosition = this.sandboxLetterPositions.get(identifier).intValue();

            if (((guessBoxPosition >= 0) && (guessBoxPosition < this.guessbox.size()))) {
                Letter sourceLetter = this.sandbox.get(sandBoxPosition);
                Letter targetLetter = this.guessbox.get(guessBoxPosition);

                if (!sourceLetter.getValue().equalsIgnoreCase(Puzzle.EMPTY_BOX) &&
                        targetLetter.getValue().equalsIgnoreCase(Puzzle.EMPTY_BOX)) {
                    // The sandbox slot becomes a placeholder but the letter's sandbox position
                    // entry is kept, so a later removal can put it back in the same slot.
                    this.removeObjectFromBox(this.sandbox, sandBoxPosition);
                    this.guessbox.set(guessBoxPosition, sourceLetter);


                    this.guessboxLetterPositions.put(identifier, guessBoxPosition);
                    // Count first, then grade, because checkIfCorrectAnswer compares this count
                    // with the word length.
                    guessboxLetterCount++;
                    this.checkIfCorrectAnswer();

                    moved = true;
                }
            }
        }

        return moved;
    }

    /**
     * Takes a letter out of play: its slot becomes a placeholder and it is dropped from the
     * extra-letter map and sandbox positions, so it can no longer be moved. Returns false if no
     * occupied slot has that identifier, which is matched ignoring case.
     */
    public boolean removeLetterFromSandbox(String identifier) {
        for (int i = 0; i < this.sandbox.size(); i++) {
            Letter letter = this.sandbox.get(i);

            if (!letter.getValue().equalsIgnoreCase(Puzzle.EMPTY_BOX)) {
                if (letter.getIdentifier().equalsIgnoreCase(identifier)) {
                    Letter emptyLetter = new Letter("", EMPTY_BOX);
                    this.sandbox.set(i, emptyLetter);

                    // remove from the extra character model
                    this.extraCharactersModel.remove(letter.getIdentifier());

                    // remove from the position
                    this.sandboxLetterPositions.remove(identifier);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sends a removable letter back to the sandbox, to its stored slot if that is empty, otherwise
     * to the first empty sandbox slot. Returns false when not running, when the letter is not on
     * the guessbox, or when canRemoveLetterFromGuessbox refuses it, for example because it is
     * locked.
     */
    public boolean removeLetterFromGuessbox(String identifier) {
        boolean removed = false;

        if (this.running && this.guessboxLetterPositions.containsKey(identifier)) {
            int guessboxPosition = this.guessboxLetterPositions.get(identifier).intValue();

            if (!this.canRemoveLetterFromGuessbox(guessboxPosition))  return removed;

            // No stored sandbox position, so the letter goes to the next free slot of the sandbox
            if (!this.sandboxLetterPositions.containsKey(identifier)) {
                // Reached when there is no stored home, e.g. after shuffleSandbox rebuilt the
                // positions while the letter was on the guessbox.
                int nextAvailablePosition = this.nextAvailableSlot(this.sandbox);
                if (nextAvailablePosition != -1) {
                    this.sandbox.set(nextAvailablePosition, this.guessbox.get(guessboxPosition));
                    this.sandboxLetterPositions.put(identifier, nextAvailablePosition);
                    this.removeObjectFromBox(this.guessbox, guessboxPosition);
                    this.guessboxLetterPositions.remove(identifier);
                    guessboxLetterCount--;
                }
            } else {
                // Letter will be in the position of sandbox
                int sandboxPosition = this.sandboxLetterPositions.get(identifier).intValue();
                if (this.sandbox.get(sandboxPosition).getValue().equalsIgnoreCase(EMPTY_BOX)) {

                    this.sandbox.set(sandboxPosition, this.guessbox.get(guessboxPosition));
                    this.sandboxLetterPositions.put(identifier, sandboxPosition);
                    this.removeObjectFromBox(this.guessbox, guessboxPosition);
                    this.guessboxLetterPositions.remove(identifier);
                    guessboxLetterCount--;
                } else {
                    // Home slot is taken by another letter: drop it and retry, so the recursive
                    // call takes the next-free-slot branch above.
                    this.sandboxLetterPositions.remove(identifier);
                    this.removeLetterFromGuessbox(identifier);
                }
            }
            // Any removal leaves the guess incomplete, so grading starts over.
            status = PuzzleStatus.Unsolve;
            removed = true;
        }


        return removed;
    }

    /**
     * Derives the extras from the first image's word: keep only ASCII letters, lower-case them,
     * remove one occurrence of each answer letter, then cut or pad to choicesCount minus the word
     * length. Example: answer "doe", image word "Dog house", choicesCount 8: "doghouse" loses d, o
     * and e to give "ghous", exactly the 5 needed; with choicesCount 6 it is cut to "gho". Needs
     * at least one image.
     */
    protected String[] createExtraCharacters() {
        int extraCharCount = choicesCount - word.length();

        String tempWord = this.images.get(0).getWord().replaceAll("[^a-zA-Z]", "").toLowerCase();
        for (String character : StringHelper.toArray(word)) {
            tempWord = tempWord.replaceFirst(character, "");
        }
        if (tempWord.length() > extraCharCount) {
            tempWord = tempWord.substring(0, extraCharCount);
        }
        else if (tempWord.length() < extraCharCount) {
            // Pads the shortfall with random letters, e.g. "gh" with 5 needed gets 3 more.
            String[] otherChars = this.randomExtraCharacters(extraCharCount - tempWord.length());
            StringBuilder otherCharBuilder = new StringBuilder();
            for (String character : otherChars) {
                otherCharBuilder.append(character);
            }
            tempWord = tempWord.concat(otherCharBuilder.toString());
        }

        return StringHelper.toArray(tempWord);
    }


    /**
     * Returns null for a count of zero or less; otherwise one letter from
     * StringHelper.randomLetters over the vowels followed by count minus 1 over the whole
     * alphabet, e.g. 3 gives a vowel plus 2 letters.
     */
    protected String[] randomExtraCharacters(final int extraCharCount) {
        String[] randomCharacters = null;

        if (extraCharCount > 0) {
            String[] vowets = StringHelper.randomLetters(1, "aeiou");
            String[] consonants = StringHelper.randomLetters(extraCharCount - 1, "abcdefghijklmnopqrstuvwxyz");
            randomCharacters = ArrayHelper.concatAll(vowets, consonants);
        }

        return randomCharacters;
    }

    /**
     * Wraps each string in a Letter whose identifier is the running counterIdentifier, so
     * identifiers never repeat across calls: 5 extras get "0" to "4", then "doe" gets "5" to "7".
     * Null input gives null.
     */
    protected ArrayList<Letter> createLetterObject(String[] inputArray) {
        ArrayList<Letter> arrayOfObject = new ArrayList<Letter>();
        if (inputArray == null) {
            return null;
        }
        for (String character : inputArray) {
            Letter letter = new Letter(Integer.toString(this.counterIdentifier), character);
            this.counterIdentifier++;
            arrayOfObject.add(letter);
        }

        return arrayOfObject;

    }

    /**
     * Appends slotCount placeholders; callers clear the box first.
     */
    protected void createSlot(int slotCount, ArrayList<Letter> box) {
        for (int i=0; i<slotCount; i++) {
            box.add(new Letter("", EMPTY_BOX));
        }
    }

    /**
     * Compacts the sandbox: occupied letters move to the front in their current order and the
     * rest, up to choicesCount, become placeholders, e.g. [a, empty, b] with choicesCount 3
     * becomes [a, b, empty]. Needs no more occupied letters than choicesCount, or set throws.
     */
    protected void fillVacantSlotsOfSandbox() {
        ArrayList<Letter> letters = new ArrayList<Letter>();

        // filter out the empty box first
        for (Letter letter : this.sandbox) {
            if (!letter.getValue().equalsIgnoreCase(Puzzle.EMPTY_BOX)) {
                letters.add(letter);
            }
        }

        this.sandbox.clear();

        this.createSlot(this.choicesCount, this.sandbox);

        for (int i=0; i<letters.size(); i++) {
            Letter letter = letters.get(i);
            this.sandbox.set(i, letter);
        }

        letters.clear();
    }

    /**
     * Builds the starting sandbox: the extras get identifiers first and go into
     * extraCharactersModel, then the answer letters get theirs; the sandbox lists answer letters
     * before extras, and their indices are recorded.
     */
    protected void setUpSandbox() {
        this.sandbox.clear();

        // Generated once and kept in the field.
        if (extraCharacters == null) {
            extraCharacters = this.createExtraCharacters();
        }

        String[] correctCharacters = StringHelper.toArray(word);

        ArrayList<Letter> filteredLetters = this.createLetterObject(extraCharacters);
        for (Letter letter : filteredLetters) {
            this.extraCharactersModel.put(letter.getIdentifier(), letter);
        }

        this.correctCharactersModel = this.createLetterObject(correctCharacters);

        if (this.correctCharactersModel != null) this.sandbox.addAll(this.correctCharactersModel);
        if (this.extraCharactersModel != null) this.sandbox.addAll(filteredLetters);

        // Records the starting indices; startPuzzle may shuffle and record them again.
        this.storeSandboxLetterPositions();
    }

    /**
     * One placeholder per answer letter.
     */
    protected void setUpGuessbox() {
        this.guessbox.clear();

        this.createSlot(word.length(), guessbox);
    }

    /**
     * A new list of the map's values, so its order follows the HashMap and not the sandbox.
     */
    public ArrayList<Letter> getExtraCharactersModel(){
        ArrayList<Letter> extraChrs = new ArrayList<Letter>();
        extraChrs.addAll(this.extraCharactersModel.values());
        return extraChrs;
    }

    public ArrayList<Letter> getCorrectCharactersModel(){
        return this.correctCharactersModel;
    }

    public ArrayList<Letter> getLockedCharactersModel(){
        return this.lockedCharactersModel;
    }

    /**
     * Index of the first placeholder, or -1 when every slot is occupied.
     */
    protected int nextAvailableSlot(ArrayList<Letter> letters) {
        for (int i=0; i<letters.size(); i++) {
            Letter letter = letters.get(i);
            if (letter.getValue().equalsIgnoreCase(EMPTY_BOX)) {
                return i;
            }
        }

        return -1;
    }


    /**
     * Swaps each index with a random index from the whole list, using a new Random on each call.
     */
    protected void shuffleBox(ArrayList<Letter> sourceBox) {
        Random generator = new Random();
        for (int i = 0; i < sourceBox.size(); i++) {
            int randomPosition = generator.nextInt(sourceBox.size());
            Letter letter = sourceBox.get(i);
            sourceBox.set(i, sourceBox.get(randomPosition));
            sourceBox.set(randomPosition, letter);
        }
    }

    /**
     * Replaces instead of removing, so the box keeps its size and every stored index stays valid.
     */
    protected void removeObjectFromBox(ArrayList<Letter> sourceBox, int position) {
        Letter emptyLetter = new Letter("", EMPTY_BOX);
        sourceBox.set(position, emptyLetter);
    }

    /**
     * Adds identifier-to-index entries for occupied slots without clearing old ones, so
     * shuffleSandbox clears the map first.
     */
    protected void storeSandboxLetterPositions() {
        int sandboxCount = this.sandbox.size();
        for (int i=0; i<sandboxCount; i++) {
                Letter nextLetter = this.sandbox.get(i);

                if (!nextLetter.getValue().equalsIgnoreCase(EMPTY_BOX)) {
                    this.sandboxLetterPositions.put(nextLetter.getIdentifier(), Integer.valueOf(i));
                }
        }
    }

    /**
     * Shuffle, move the empty slots to the end, then rebuild positions from scratch; letters now
     * on the guessbox lose their sandbox home and go to the first free slot when removed.
     */
    public void shuffleSandbox() {
        this.shuffleBox(this.sandbox);
        this.fillVacantSlotsOfSandbox();
        this.sandboxLetterPositions.clear();
        this.storeSandboxLetterPositions();
    }

    /**
     * Serializes the full play state, including both boxes, both position maps, counters and the
     * status label, so updateData can resume a game; guessboxLetterCount is written as
     * "numberOfLettersOnGuessbox", and extraCharacters must be non-null here or the loop below
     * throws.
     */
    public JSONObject toJSON() throws JSONException
    {
        JSONObject puzzleJSONObject = new JSONObject();
        ArrayList<Letter> extraCharactersList = new ArrayList<Letter>();
        // Map order is arbitrary, which does no harm because updateData keys each letter by
        // identifier again.
        extraCharactersList.addAll(this.extraCharactersModel.values());

        JSONArray extraCharactersModelJSONArray = this.lettersToJSON(extraCharactersList);
        JSONArray correctCharactersModelJSONArray = this.lettersToJSON(correctCharactersModel);
        JSONArray lockedCharactersModelJSONArray = this.lettersToJSON(lockedCharactersModel);

        JSONObject sandboxLetterPositionsJSONObject = intMapToJSON(sandboxLetterPositions);
        JSONObject guessboxLetterPositionsJSONObject = intMapToJSON(guessboxLetterPositions);

        JSONArray guessboxJSONArray = this.lettersToJSON(guessbox);
        JSONArray sandboxJSONArray = this.lettersToJSON(sandbox);
        JSONArray imagesJSONArray = new JSONArray();
        for (Picture picture : this.images) {
            imagesJSONArray.put(picture.toJSON());
        }

        JSONArray extraCharactersJSONArray = new JSONArray();
        for (String s : this.extraCharacters) {
            extraCharactersJSONArray.put(s);
        }

        puzzleJSONObject.put("extraCharactersModel", extraCharactersModelJSONArray);
        puzzleJSONObject.put("correctCharactersModel", correctCharactersModelJSONArray);
        puzzleJSONObject.put("lockedCharactersModel", lockedCharactersModelJSONArray);
        puzzleJSONObject.put("sandboxLetterPositions", sandboxLetterPositionsJSONObject);
        puzzleJSONObject.put("guessboxLetterPositions", guessboxLetterPositionsJSONObject);

        puzzleJSONObject.put("guessbox", guessboxJSONArray);
        puzzleJSONObject.put("sandbox", sandboxJSONArray);

        puzzleJSONObject.put("images", imagesJSONArray);
        puzzleJSONObject.put("extraCharacters", extraCharactersJSONArray);

        puzzleJSONObject.put("identifier", identifier);

        puzzleJSONObject.put("reward", reward);
        puzzleJSONObject.put("order", order);
        puzzleJSONObject.put("word", word);
        puzzleJSONObject.put("enable", enable);
        puzzleJSONObject.put("facebookShareImageUrl", facebookShareImageUrl);
        puzzleJSONObject.put("numberOfLettersOnGuessbox", guessboxLetterCount);
        puzzleJSONObject.put("running", running);
        puzzleJSONObject.put("counterIdentifier", counterIdentifier);
        puzzleJSONObject.put("choicesCount", choicesCount);
        puzzleJSONObject.put("status", status.toString());
        puzzleJSONObject.put("theme", theme);

        return puzzleJSONObject;
    }

    /**
     * Reads every top-level key before assigning any field, so a missing key throws JSONException
     * with this puzzle unchanged; only theme is optional and falls back to an empty string. An
     * unknown status label becomes null.
     */
    public void updateData(JSONObject puzzleJSONObject) throws JSONException {
        JSONArray extraCharactersModelJSONArray = puzzleJSONObject.getJSONArray("extraCharactersModel");
        JSONArray correctCharactersModelJSONArray = puzzleJSONObject.getJSONArray("correctCharactersModel");
        JSONArray lockedCharactersModelJSONArray = puzzleJSONObject.getJSONArray("lockedCharactersModel");

        JSONObject sandboxLetterPositionsJSONObject = puzzleJSONObject.getJSONObject("sandboxLetterPositions");
        JSONObject guessboxLetterPositionsJSONObject = puzzleJSONObject.getJSONObject("guessboxLetterPositions");

        JSONArray guessboxJSONArray = puzzleJSONObject.getJSONArray("guessbox");
        JSONArray sandboxJSONArray = puzzleJSONObject.getJSONArray("sandbox");
        JSONArray imagesJSONArray = puzzleJSONObject.getJSONArray("images");

        JSONArray extraCharactersJSONArray = puzzleJSONObject.getJSONArray("extraCharacters");
        String identifier = puzzleJSONObject.getString("identifier");
        int reward = puzzleJSONObject.getInt("reward");
        int order = puzzleJSONObject.getInt("order");
        String word = puzzleJSONObject.getString("word");
        boolean enable = puzzleJSONObject.getBoolean("enable");
        String facebookShareImageUrl = puzzleJSONObject.getString("facebookShareImageUrl");
        int guessboxLetterCount = puzzleJSONObject.getInt("numberOfLettersOnGuessbox");
        boolean running = puzzleJSONObject.getBoolean("running");
        int counterIdentifier = puzzleJSONObject.getInt("counterIdentifier");
        int choicesCount = puzzleJSONObject.getInt("choicesCount");
        PuzzleStatus status = PuzzleStatus.enumValue(puzzleJSONObject.getString("status"));
        String theme = "";
        try {
            theme = puzzleJSONObject.getString("theme");
        }
        catch(JSONException e) {theme = "";}

        // Rebuilds the extra-letter map keyed by identifier, the same way setUpSandbox fills it.
        ArrayList<Letter> extraCharactersModelList = this.lettersFromJSON(extraCharactersModelJSONArray);
        this.extraCharactersModel = new HashMap<String, Letter>();
        for (Letter letter : extraCharactersModelList) {
            this.extraCharactersModel.put(letter.getIdentifier(), letter);
        }
        this.correctCharactersModel = this.lettersFromJSON(correctCharactersModelJSONArray);
        this.lockedCharactersModel = this.lettersFromJSON(lockedCharactersModelJSONArray);
        this.sandboxLetterPositions = intMapFromJSON(sandboxLetterPositionsJSONObject);
        this.guessboxLetterPositions = intMapFromJSON(guessboxLetterPositionsJSONObject);

        this.guessbox = this.lettersFromJSON(guessboxJSONArray);
        this.sandbox = this.lettersFromJSON(sandboxJSONArray);

        ArrayList<Picture> pictures = new ArrayList<Picture>();
        for (int i=0; i<imagesJSONArray.length(); i++) {
            JSONObject jsonObject = imagesJSONArray.getJSONObject(i);
            Picture picture = new Picture();
            picture.updateData(jsonObject);
            pictures.add(picture);
        }
        this.images = pictures;

        String[] extraStrings = new String[extraCharactersJSONArray.length()];
        for (int i=0; i<extraCharactersJSONArray.length(); i++) {
            extraStrings[i] = extraCharactersJSONArray.getString(i);
        }

        //Set the updated value to puzzle
        this.extraCharacters = extraStrings;
        this.identifier = identifier;

        this.reward = reward;
        this.order = order;
        this.word = word;

        this.enable = enable;
        this.facebookShareImageUrl = facebookShareImageUrl;
        this.guessboxLetterCount = guessboxLetterCount;
        this.running = running;
        this.counterIdentifier = counterIdentifier;
        this.choicesCount = choicesCount;
        this.status = status;
        this.theme = theme;
    }
}
