/*
 * Tracks, per theme, whether all of a theme pack's puzzles are on the device, and how many are
 * downloaded, pending or in total. Each theme key maps to a lazily created
 * PuzzleDownloadProgressManager built from the handler's enabled puzzles for that theme. Every
 * lookup refreshes that manager with the current list. Themes found complete are cached in
 * downloadedThemes; the constructor seeds every theme there, so isThemePackDownloaded returns true
 * for those without checking puzzles.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;

import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.Theme;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemePackDownloadProgressManager {
    private Context context = null;

    /**
     * Theme key to Theme for packs known to be complete; once a key is here, isThemePackDownloaded
     * does not check it again.
     */
    private HashMap<String, Theme> downloadedThemes = new HashMap<String, Theme>();
    /**
     * Filled only by refreshThemeStatus and cleared per key by markDownloaded.
     */
    private HashMap<String, Theme> pendingThemes = new HashMap<String, Theme>();
    private HashMap<String, PuzzleDownloadProgressManager> progressManagers = new HashMap<String, PuzzleDownloadProgressManager>();

    private ArrayList<Theme> allThemes = new ArrayList<Theme>();

    private ThemedPuzzleHandler puzzleHandler = null;


    public ThemePackDownloadProgressManager(Context context, ThemedPuzzleHandler handler) {
        initialize(context, handler, false);
    }


    /**
     * With refresh false, every theme counts as downloaded and gets its progress manager up front.
     * With refresh true, themes are sorted into downloaded or pending by checking their puzzles.
     */
    private void initialize(Context context, ThemedPuzzleHandler handler, boolean refresh) {
        this.context = context;
        this.puzzleHandler = handler;
        this.allThemes = handler.getAllThemes();

        if(refresh) {
            refreshThemeStatus();
        } else {
            for(Theme theme : allThemes) {
                downloadedThemes.put(theme.getKey(), theme);
                getProgressManager(theme);
            }
        }
    }

    private void markDownloaded(Theme theme) {
        downloadedThemes.put(theme.getKey(), theme);
        pendingThemes.remove(theme.getKey());
    }

    /**
     * Creates the manager on the first request for a key. Later requests call update with the
     * handler's current enabled puzzles, so counts follow changes to that list.
     */
    private PuzzleDownloadProgressManager getProgressManager(Theme theme) {
        PuzzleDownloadProgressManager pdm = progressManagers.get(theme.getKey());
        if(pdm == null) {
            pdm = new PuzzleDownloadProgressManager(context, puzzleHandler.getEnabledPuzzlesForTheme(theme));
            progressManagers.put(theme.getKey(), pdm);

        } else {
            pdm.update(puzzleHandler.getEnabledPuzzlesForTheme(theme));
        }

        return pdm;
    }

    private void refreshThemeStatus() {
        // recreate dictionaries

        downloadedThemes = new HashMap<String, Theme>();
        pendingThemes = new HashMap<String, Theme>();

        for(Theme theme : allThemes) {
            if(hasMissingPuzzles(theme)) {
                pendingThemes.put(theme.getKey(), theme);
            } else {
                downloadedThemes.put(theme.getKey(), theme);
            }
        }
    }

    /**
     * Checks every puzzle in getPuzzles(), enabled or not, against the manager built from enabled
     * puzzles, and stops at the first one not downloaded. A theme with no puzzles counts as
     * complete. getProgressManager runs inside the loop, so the manager is updated once per puzzle
     * checked.
     */
    private boolean hasMissingPuzzles(Theme theme) {
        for(String identifier : theme.getPuzzles()) {
            Puzzle puzzle = puzzleHandler.getPuzzle(identifier);
            if(getProgressManager(theme).isPuzzleDownloaded(puzzle)) continue;

            // if theme has a puzzle missing, then it isn't downloaded yet
            return true;
        }

        return false;
    }

    /////////////////////////////
    // Public methods
    /////////////////////////////

    public boolean isThemePackDownloaded(Theme theme) {
        // A positive result is cached through markDownloaded; a negative one is not stored, so
        // each later call checks the puzzles again.
        if(!downloadedThemes.containsKey(theme.getKey())) {
            if(hasMissingPuzzles(theme)) return false;

            markDownloaded(theme);
        }

        return true;
    }

    /**
     * Each count goes through getProgressManager, so it first refreshes that theme's enabled
     * puzzle list.
     */
    public int downloadedPuzzlesCountForThemePack(Theme theme) {
        return getProgressManager(theme).downloadedPuzzlesCount();
    }

    public int pendingPuzzlesCountForThemePack(Theme theme) {
        return getProgressManager(theme).pendingPuzzlesCount();
    }

    public int puzzlesCountForThemePack(Theme theme) {
        return getProgressManager(theme).allPuzzlesCount();
    }

}
