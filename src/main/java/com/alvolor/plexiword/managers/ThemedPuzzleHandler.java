/*
 * Keeps the set of puzzles a player can still play in the current theme, and answers progress
 * questions about themes for the rest of the game. The constructor only settles the starting theme
 * key. setConfig then hands the config to the theme, picture and puzzle managers and fills
 * availablePuzzles through loadThemePuzzles, which announces each refill with
 * EVENT_PUZZLES_UPDATED. Solve, replay and unlock actions write to the weakly held User and save
 * its game state. A config-updated event reruns the reload, and the game-reset event clears every
 * replay mark.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.helpers.PuzzleSortingHelper;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.models.Picture;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiword.plugins.ObjectExtension;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Listens for two event names: config updates from the registered PlexiwordConfig and the game
 * reset from the default EventCenter.
 */
public class ThemedPuzzleHandler extends ObjectExtension implements EventListener {

    /**
     * Result of getCurrentThemeState: PuzzlesAvailable while availablePuzzles is non-empty,
     * otherwise one of the two done states.
     */
    public enum ThemeState {
        PuzzlesAllDone,
        PuzzlesAllDoneWithDownloadable,
        PuzzlesAvailable
    }

    /**
     * Dispatched after every refill of availablePuzzles, including theme changes and refreshes.
     */
    public static final String EVENT_PUZZLES_UPDATED = "com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED";

    /**
     * Legacy preference that holds a theme key; the constructor reads it only when the user has no
     * theme and then blanks it.
     */
    private final String themeKeyPreferenceName = "plexiword.android.thememanager.currenttheme";
    public String defaultThemeKey = "classic";
    /**
     * Both references are weak, so get() returns null once nothing else holds the object. getUser
     * and getConfig can therefore return null, and some methods check for that.
     */
    private WeakReference<PlexiwordConfig> configRef;
    private WeakReference<User> userRef;
    private Context context;
    private PuzzleManager puzzleManager;
    private Puzzle activePuzzle;
    private ThemeManager themeManager;
    private PictureManager pictureManager;

    // Puzzle key/value
    private HashMap<String, Puzzle> availablePuzzles;

    /**
     * Key of the theme whose puzzles fill availablePuzzles; only the constructor and changeTheme
     * set it.
     */
    private String currentThemeKey;

    /**
     * The user must be non-null because getCurrentTheme is called on it directly. The theme key
     * comes from the user, then the legacy preference, then defaultThemeKey. For example, with an
     * empty user theme and an empty preference, the key is "classic". Puzzles stay empty until
     * setConfig runs.
     */
    public ThemedPuzzleHandler(Context context, User user) {
        this.context = context;
        setUser(user);

        String activeThemeKey = user.getCurrentTheme();

        // Logs both candidate keys at error level on every construction.
        Log.e("ThemedPuzzleHandler", activeThemeKey + " " + UserDefaults.getString(context, themeKeyPreferenceName));

        if (activeThemeKey == null || activeThemeKey.isEmpty()) {
            activeThemeKey = UserDefaults.getString(context, themeKeyPreferenceName);

            // A non-empty legacy key is used once and then overwritten with "", so the next
            // construction falls through to the user's theme or the default.
            if (activeThemeKey.isEmpty()) {
                activeThemeKey = defaultThemeKey;
            } else {
                // Clear the legacy stored theme key once it has been read
                UserDefaults.putString(this.context, themeKeyPreferenceName , "");
            }
        }

        // create theme manager
        themeManager = new ThemeManager();

        // create picture manager
        pictureManager = new PictureManager();

        // init the puzzle manager
        puzzleManager = new PuzzleManager(context);
        puzzleManager.setPictureManager(pictureManager);

        // init available puzzles
        availablePuzzles = new HashMap<>();

        // Assigned only after the managers exist. No puzzles are loaded here.
        currentThemeKey = activeThemeKey;

        // Listen for game reset event
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.reset.game", this);
    }

    /**
     * With no solved list for the theme, every enabled id is returned without an availability
     * check. Otherwise every id of the theme is walked. Solved ids are skipped unless marked for
     * replay, and ids the puzzle manager does not report as available are also skipped. For
     * example, ids A, B and C, with A solved and not replayed and C unavailable, yield only B.
     */
    private ArrayList<String> getPlayablePuzzleIds(Theme theme) {
        ArrayList<String> playablePuzzleIds = new ArrayList<String>();

        User user = userRef.get();

        if (user == null) {
            return playablePuzzleIds;
        }

        ArrayList<String> solvedPuzzles = user.getSolvedPuzzles(theme.getKey());
        if (solvedPuzzles == null) {
            playablePuzzleIds.addAll(theme.getEnabledPuzzles());
        }
        else {
            for (String puzzleId : theme.getPuzzles()) {
                boolean puzzleExists = puzzleManager.isPuzzleAvailable(puzzleId);
                boolean puzzleIsSolved = solvedPuzzles.contains(puzzleId);
                boolean puzzleIsReplayed = user.isPuzzleIdForReplay(puzzleId);

                if (puzzleIsSolved && !puzzleIsReplayed) {
                    continue;
                }

                if (!puzzleExists) {
                    continue;
                }

                playablePuzzleIds.add(puzzleId);
            }
        }

        return playablePuzzleIds;
    }

    /**
     * Counts the enabled puzzles of the current theme. getCurrentThemeState compares this count
     * with the solved count.
     */
    private int getEnabledPuzzleCount() {
        Theme activeTheme = themeManager.getThemeWithKey(currentThemeKey);
        ArrayList<String> enabledPuzzles = activeTheme.getEnabledPuzzles();

        return enabledPuzzles.size();
    }

    /**
     * Keeps only puzzles whose ids the user marked for replay. The list follows the map's
     * iteration order.
     */
    private ArrayList<Puzzle> filterReplayPuzzles(HashMap<String, Puzzle> availablePuzzles) {
        ArrayList<Puzzle> unsolvedPuzzles = new ArrayList<>();

        User user = userRef.get();

        if (user == null) {
            return unsolvedPuzzles;
        }

        for (Map.Entry<String, Puzzle> entry : availablePuzzles.entrySet()) {
            Puzzle puzzle = entry.getValue();

            if (user.isPuzzleIdForReplay(puzzle.getIdentifier())) {
                unsolvedPuzzles.add(puzzle);
            }
        }

        return unsolvedPuzzles;
    }

    /**
     * Keeps puzzles that carry at least one image; getNextPuzzle uses this as its fallback pool.
     */
    private ArrayList<Puzzle> filterPuzzlesWithImages(HashMap<String, Puzzle> availablePuzzles) {
        ArrayList<Puzzle> imagePuzzles = new ArrayList<>();

        for (Map.Entry<String, Puzzle> entry : availablePuzzles.entrySet()) {
            Puzzle puzzle = entry.getValue();

            if (puzzle.getImages().size() != 0) {
                imagePuzzles.add(puzzle);
            }
        }

        return imagePuzzles;
    }

    /**
     * Requires setConfig to have stored configRef first. The config goes to every manager before
     * the theme lookup so that the lookup and puzzle loading see the new data. Completed themes
     * are rechecked afterwards.
     */
    private void reloadConfigurationState() {
        // apply the current config to the managers, then load puzzles with the correct state
        themeManager.setConfig(configRef.get());
        pictureManager.setGameConfig(configRef.get());

        // update the puzzle configuration
        puzzleManager.setPlexiwordConfig(configRef.get());

        // load current theme puzzles
        Theme activeTheme = themeManager.getThemeWithKey(currentThemeKey);
        loadThemePuzzles(activeTheme);

        updateSolvedThemePuzzles();
    }

    /**
     * Clears and rebuilds availablePuzzles from the playable ids, drops ids the puzzle manager
     * cannot resolve, and replaces the map with the one PuzzleSortingHelper returns. That map must
     * be a HashMap for the cast to succeed. Listeners are notified even when the result is empty.
     */
    private void loadThemePuzzles(Theme theme) {
        // remove all puzzles and add puzzles that are available
        availablePuzzles.clear();

        ArrayList<String> playablePuzzleIds = getPlayablePuzzleIds(theme);

        for (String id : playablePuzzleIds) {
            Puzzle puzzle = puzzleManager.getPuzzle(id);
            if (puzzle == null) {
                continue;
            }

            availablePuzzles.put(id, puzzle);
        }

        // sort the puzzles we have
        availablePuzzles = (HashMap<String, Puzzle>) PuzzleSortingHelper.sortByComparator(availablePuzzles, PuzzleSortingHelper.SortOrder.ascending);

        // dispatch puzzles changed event
        dispatchEvent(EVENT_PUZZLES_UPDATED);
    }

    /**
     * Null puzzles and a collected user are ignored. The solve is saved before the puzzle leaves
     * availablePuzzles, and no update event is sent.
     */
    public void addSolvedPuzzle(Puzzle puzzle) {
        if (puzzle == null) {
            return;
        }

        User user = userRef.get();

        if (user == null) {
            return;
        }

        user.addSolvedPuzzle(puzzle.getTheme(), puzzle.getIdentifier());
        user.removePuzzleIdForReplay(puzzle.getIdentifier());
        user.saveGameState();

        // Only the in-memory map changes here; the next reload rebuilds it from the saved solved
        // list.
        availablePuzzles.remove(puzzle.getIdentifier());
    }

    /**
     * Marks each enabled, non-tutorial puzzle of the theme that the puzzle manager knows, then the
     * theme key itself. Puzzle ids missing from getAllPuzzles are skipped.
     */
    public void addThemePackForReplay(Theme theme) {
        User user = userRef.get();

        if (user == null) {
            return;
        }

        Map<String, Puzzle> allPuzzles = puzzleManager.getAllPuzzles();

        for (String puzzleId : theme.getPuzzles()) {
            Puzzle puzzle = allPuzzles.get(puzzleId);

            if (puzzle != null && puzzle.isEnable() && !puzzle.isTutorial()) {
                user.addPuzzleIdForReplay(puzzle.getIdentifier());
            }
        }

        user.addThemePackKeyForReplay(theme.getKey());

        user.saveGameState();

        // availablePuzzles is not reloaded here; refreshPuzzles or a theme change does that.
        puzzleManager.updatePuzzles();
    }

    /**
     * Disabled themes (getEnable() == 0) and special offers are ignored. Returns true when no
     * other theme exists.
     */
    public boolean allThemesCompleted() {
        for (Theme theme : themeManager.getThemes()) {
            if (theme.getEnable() == 0 || theme.isSpecialOffer()) {
                continue;
            }

            User user = userRef.get();

            String themeKey = theme.getKey();

            // A completed theme still counts as open while its pack is marked for replay.
            boolean isCompleted = user.isThemeCompleted(themeKey) && !user.isThemePackKeyForReplay(themeKey);

            if (!isCompleted) {
                return false;
            }
        }

        return true;
    }

    /**
     * An unknown key changes nothing. A known key is stored on the user (not saved here) and
     * triggers a reload.
     */
    public void changeTheme(String themeKey) {
        Theme retrievedTheme = themeManager.getThemeWithKey(themeKey);

        if (retrievedTheme != null) {
            currentThemeKey = themeKey;
            userRef.get().setCurrentTheme(currentThemeKey);

            loadThemePuzzles(retrievedTheme);
        }
    }

    /**
     * Reached with an empty map. Example: 10 enabled and 7 solved gives 10 > 0 + 7, so
     * PuzzlesAllDoneWithDownloadable; 10 solved gives PuzzlesAllDone.
     */
    public ThemeState getCurrentThemeState() {
        if (availablePuzzles.size() > 0) {
            return ThemeState.PuzzlesAvailable;
        }

        int enabledPuzzleCount = getEnabledPuzzleCount();
        int solvedCount = userRef.get().getSolvedPuzzles(currentThemeKey).size();

        if (enabledPuzzleCount > (availablePuzzles.size() + solvedCount)) {
            return ThemeState.PuzzlesAllDoneWithDownloadable;
        } else {
            return ThemeState.PuzzlesAllDone;
        }
    }

    /**
     * Keeps theme puzzles that resolve, are enabled, and are reported available, in the theme's
     * order.
     */
    public ArrayList<Puzzle> getEnabledPuzzlesForTheme(Theme theme) {
        ArrayList<Puzzle> puzzles = new ArrayList<>();
        for (String puzzleId: theme.getPuzzles()) {
            Puzzle puzzle = getPuzzle(puzzleId);
            // if puzzle is null, not enabled or not available, don't add to results
            if (puzzle == null || !puzzle.isEnable() || !puzzleManager.isPuzzleAvailable(puzzle.getIdentifier())) {
                continue;
            }

            puzzles.add(puzzle);
        }

        return puzzles;
    }

    /**
     * Replay puzzles take priority over the image pool. Returns null when both pools are empty.
     */
    public Puzzle getNextPuzzle() {
        HashMap<String, Puzzle> puzzles = getAvailablePuzzles();

        ArrayList<Puzzle> filteredPuzzles = filterReplayPuzzles(puzzles);
        if (filteredPuzzles.size() == 0) {
            // fall back to puzzles that have images
            filteredPuzzles = filterPuzzlesWithImages(puzzles);
        }

        if (filteredPuzzles.size() <= 0) {
            return null;
        }

        // Takes the first puzzle in map iteration order and the first of its images.
        Puzzle selectedPuzzle = filteredPuzzles.get(0);
        Picture image = selectedPuzzle.getImages().get(0);

        // Copies the puzzle and its first image through their map forms, so that the puzzle this
        // method returns carries just that single image. For example, a puzzle with three images
        // yields a copy with one.
        HashMap<String,Object> puzzleDict = selectedPuzzle.hashMapValue();
        HashMap<String,Object> imageDict = image.hashMapValue();

        Picture newPicture = new Picture(imageDict);
        ArrayList<Picture> images = new ArrayList<Picture>();
        images.add(newPicture);

        puzzleDict.put("images", images);

        // The result is a new Puzzle built with the puzzle manager's choice count, not the
        // instance stored in availablePuzzles.
        return new Puzzle(puzzleDict, this.puzzleManager.PUZZLE_CHOICES_COUNT);
    }

    /**
     * Solved ids that are not enabled are ignored. For example, 12 enabled puzzles with 5 of them
     * solved gives 7.
     */
    public int getNumberOfUnsolvedPuzzlesForThemeKey(String themeKey) {
        ArrayList<String> solvedPuzzles = userRef.get().getSolvedPuzzles(themeKey);

        Theme selectedTheme = themeManager.getThemeWithKey(themeKey);
        ArrayList<String> enabledPuzzles = selectedTheme.getEnabledPuzzles();

        int solvedEnabledPuzzleCount = 0;
        for (String puzzleId : enabledPuzzles) {
            if (solvedPuzzles.contains(puzzleId)) {
                solvedEnabledPuzzleCount++;
            }
        }

        return enabledPuzzles.size() - solvedEnabledPuzzleCount;
    }

    /**
     * Intersection of the theme's enabled ids and the user's solved ids for that key.
     */
    public HashSet<String> getSolvedPuzzlesForTheme(String themeKey) {
        HashSet<String> solvedPuzzles = new HashSet<>(userRef.get().getSolvedPuzzles(themeKey));

        Theme requestedTheme = themeManager.getThemeWithKey(themeKey);

        HashSet<String> enabledPuzzles = new HashSet<>(requestedTheme.getEnabledPuzzles());
        enabledPuzzles.retainAll(solvedPuzzles);

        return enabledPuzzles;
    }

    /**
     * Counts enabled solved puzzles that are not marked for replay, plus one. For example, 4
     * solved puzzles with 1 marked for replay gives 4 + 1 - 1 = 4. Returns 0 when the user is
     * gone.
     */
    public int getTotalNumberOfSolvedPuzzlesInThemeKey(String themeKey) {
        User user = userRef.get();

        if (user == null) {
            return 0;
        }

        HashSet<String> solvedPuzzles = getSolvedPuzzlesForTheme(themeKey);
        int puzzleCount = solvedPuzzles.size() + 1;

        for (String puzzleId : solvedPuzzles) {
            if (user.isPuzzleIdForReplay(puzzleId)) {
                puzzleCount -= 1;
            }
        }

        return puzzleCount;
    }

    /**
     * Sums solved ids over every theme and compares the sum with the total number of puzzles the
     * puzzle manager holds. For example, 30 solved out of 32 gives true.
     */
    public boolean hasUnsolvedPuzzles() {
        int solvedPuzzleCount = 0;

        for (Theme theme : themeManager.getThemes()) {
            ArrayList<String> solvedThemePuzzles = userRef.get().getSolvedPuzzles(theme.getKey());
            solvedPuzzleCount += solvedThemePuzzles.size();
        }

        return solvedPuzzleCount < puzzleManager.getAllPuzzles().size();
    }

    public boolean isThemePackReplayedUsingThemeKey(String themeKey) {
        User user = userRef.get();

        if (user == null) {
            return false;
        }

        boolean isThemePackForReplay = user.isThemePackKeyForReplay(themeKey);

        if (!isThemePackForReplay) {
            return false;
        }

        return true;
    }

    /**
     * A missing user counts as having no replayed packs.
     */
    public boolean noThemePacksReplayed() {
        User user = userRef.get();

        if (user == null) {
            return true;
        }

        ArrayList<String> themePackKeysReplayed = new ArrayList<>(user.getAllThemePackKeysReplayed());

        if (themePackKeysReplayed.size() != 0) {
            return false;
        }

        return true;
    }

    /**
     * Only the two names this object registered for have an effect; any other event is ignored.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        String eventName = event.getName();

        if (eventName.equals("com.alvolor.plexiword.EVENT_CONFIG_UPDATED")) {
            reloadConfigurationState();
        } else if (eventName.equals("com.alvolor.plexiword.event.reset.game")) {
            removeAllThemePacksForReplay();
        }
    }

    /**
     * Lets the puzzle manager refresh first so that the rebuild sees current availability.
     */
    public void refreshPuzzles() {
        puzzleManager.updatePuzzles();

        // load current theme puzzles
        Theme activeTheme = themeManager.getThemeWithKey(currentThemeKey);
        loadThemePuzzles(activeTheme);
    }

    /**
     * Clears both puzzle and pack replay marks in one save; also run on the game-reset event.
     */
    public void removeAllThemePacksForReplay() {
        User user = userRef.get();

        if (user == null) {
            return;
        }

        user.clearAllPuzzleIdsForReplay();
        user.clearAllThemePackKeysForReplay();
        user.saveGameState();
    }

    /**
     * Only ids the puzzle manager resolves are unmarked; the pack key is removed regardless.
     */
    public void removeThemePackForReplay(Theme theme) {
        User user = userRef.get();

        if (user == null) {
            return;
        }

        Map<String, Puzzle> allPuzzles = puzzleManager.getAllPuzzles();

        for (String puzzleId : theme.getPuzzles()) {
            Puzzle puzzle = allPuzzles.get(puzzleId);
            if (puzzle != null) {
                user.removePuzzleIdForReplay(puzzle.getIdentifier());
            }
        }

        user.removeThemePackKeyForReplay(theme.getKey());
        user.saveGameState();
    }

    /**
     * A null config leaves the current one in place.
     */
    public void setConfig(PlexiwordConfig config) {
        if (config == null) {
            return;
        }

        // Unregisters from the previous config so that a replaced config no longer triggers
        // reloads here.
        if (configRef != null) {
            configRef.get().removeListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
        }

        configRef = new WeakReference<>(config);
        configRef.get().addListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);

        // Loads puzzles immediately, so a config set after construction fills availablePuzzles at
        // once.
        reloadConfigurationState();
    }

    public void unlockTheme(String themeKey) {
        userRef.get().addUnlockedTheme(themeKey);
        userRef.get().saveGameState();
    }

    /**
     * A completed theme stays completed only while the user's solved list for it covers every
     * enabled puzzle. Removals are not saved here.
     */
    public void updateSolvedThemePuzzles() {
        User user = getUser();
        HashSet<String> themeKeys = user.getCompletedThemes();

        for (Theme theme : themeManager.getThemes()) {
            String themeKey = theme.getKey();

            if (!themeKeys.contains(themeKey)) {
                continue;
            }

            // if a completed theme still has unsolved enabled puzzles, it is no longer completed
            ArrayList<String> enabledPuzzles = theme.getEnabledPuzzles();
            ArrayList<String> solvedPuzzles = user.getSolvedPuzzles(themeKey);

            if (!solvedPuzzles.containsAll(enabledPuzzles)) {
                user.removeCompletedTheme(theme.getKey());
            }
        }
    }

    // Getters
    public Puzzle getActivePuzzle() {
        return this.activePuzzle;
    }

    public Theme getActiveTheme() {
        return themeManager.getThemeWithKey(currentThemeKey);
    }

    public ArrayList<Theme> getAllThemes() {
        return themeManager.getThemes();
    }

    /**
     * Returns the live map, so changes made by callers affect getCurrentThemeState and
     * getNextPuzzle.
     */
    public HashMap<String, Puzzle> getAvailablePuzzles() {
        return availablePuzzles;
    }

    public PlexiwordConfig getConfig() {
        return configRef != null ? configRef.get() : null;
    }

    public Puzzle getPuzzle(String puzzleId) {
        return puzzleManager.getPuzzle(puzzleId);
    }

    public PuzzleManager getPuzzleManager() {
        return this.puzzleManager;
    }

    public ThemeManager getThemeManager() {
        return this.themeManager;
    }

    public Puzzle getTutorialPuzzle() {
        return puzzleManager.getTutorialPuzzle();
    }

    public User getUser() {
        return userRef != null ? userRef.get() : null;
    }

    // Setters
    public void setActivePuzzle(Puzzle puzzle) {
        activePuzzle = puzzle;
    }

    public void setThemeToDefault() {
        changeTheme(defaultThemeKey);
    }

    /**
     * A null user keeps the previous reference.
     */
    public void setUser(User user) {
        if (user != null) {
            userRef = new WeakReference<>(user);
        }
    }
}
