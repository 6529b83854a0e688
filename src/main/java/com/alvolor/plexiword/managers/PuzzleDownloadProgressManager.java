package com.alvolor.plexiword.managers;

import android.content.Context;

import com.alvolor.plexiword.models.Picture;
import com.alvolor.plexiword.models.Puzzle;

import java.util.ArrayList;
import java.util.HashMap;

/*
    PuzzleDownload Progress Manager abstracts the complexity of checking,
    maintaining, and consulting the list of in-progress and downloaded
    puzzles.
*/

public class PuzzleDownloadProgressManager {
    private Context context = null;

    private ArrayList<Puzzle> puzzles = null;

    private PictureFetcher pictureFetcher = null;

    /**
     * Both maps are keyed by getIdentifier, so puzzles sharing an identifier collapse into one
     * entry.
     */
    private HashMap<String, Puzzle> downloadedPuzzles = new HashMap<>();
    private HashMap<String, Puzzle> pendingPuzzles = new HashMap<>();

    public PuzzleDownloadProgressManager(Context context, ArrayList<Puzzle> puzzles) {
        // With false, every puzzle counts as downloaded without checking files, and pendingPuzzles
        // starts empty.
        this.initialize(context, puzzles, false);
    }

    // User calls to initialize with list that should be assumed downloaded
    private void initialize(Context context, ArrayList<Puzzle> puzzles, boolean checkDownloaded) {
        this.context = context;
        this.pictureFetcher = new PictureFetcher(context);
        this.puzzles = puzzles;

        if (checkDownloaded) {
            rebuildLists();
        } else {        // Just assumes every puzzle is already downloaded
            for (Puzzle puzzle : puzzles) {
                this.downloadedPuzzles.put(puzzle.getIdentifier(), puzzle);
            }
        }
    }

    private void markDownloaded(Puzzle puzzle) {
        this.downloadedPuzzles.put(puzzle.getIdentifier(), puzzle);
        this.pendingPuzzles.remove(puzzle.getIdentifier());
    }

    private boolean hasMissingPictures(Puzzle puzzle) {
        ArrayList<Picture> pictures = puzzle.getImages();

        // If all pictures on puzzle are already downloaded, then the puzzle is done
        boolean isDownloaded = true;
        // A puzzle with no images counts as downloaded.
        for (Picture picture : pictures) {
            if (!isPictureDownloaded(picture)) {
                isDownloaded = false;
                break;
            }
        }

        return !isDownloaded;
    }

    // Moves any pendingPuzzles that have all pictures downloaded to downloadedPuzzles
    private void moveCompletedToDownloaded() {
        // Values are copied first because markDownloaded removes from pendingPuzzles inside the
        // loop.
        ArrayList<Puzzle> puzzles = new ArrayList<>(this.pendingPuzzles.values());

        for (Puzzle puzzle : puzzles) {
            if (!hasMissingPictures(puzzle)) {
                markDownloaded(puzzle);
            }
        }
    }

    private void rebuildLists() {
        // Fresh maps, with every picture of every puzzle checked on storage.
        this.downloadedPuzzles = new HashMap<>();
        this.pendingPuzzles = new HashMap<>();

        for (Puzzle puzzle : this.puzzles) {

            if (hasMissingPictures(puzzle))
                this.pendingPuzzles.put(puzzle.getIdentifier(), puzzle);
            else
                this.downloadedPuzzles.put(puzzle.getIdentifier(), puzzle);

        }
    }

    // Returns the number of puzzles we know have all of their
    // images downloaded
    public int downloadedPuzzlesCount() {
        // Pending puzzles are re-checked on each call. Puzzles only move from pending to
        // downloaded, never back.
        this.moveCompletedToDownloaded();

        return this. downloadedPuzzles.size();
    }

    // Returns true if that puzzle has all of it's images downloaded
    public boolean isPuzzleDownloaded(Puzzle puzzle) {

        // A puzzle absent from the list is still recorded as downloaded if its pictures exist.
        if (!this.downloadedPuzzles.containsKey(puzzle.getIdentifier())) {
            if (this.hasMissingPictures(puzzle)) {
                return false;
            } else {
                this.markDownloaded(puzzle);
            }
        }

        return true;
    }

    // Returns the number of puzzles with images still missing
    public int pendingPuzzlesCount() {
        this.moveCompletedToDownloaded();

        return this.pendingPuzzles.size();
    }

    private boolean isPictureDownloaded(Picture picture) {
        return this.pictureFetcher.pictureExists(picture);
    }

    // Returns the total number of puzzles in the current list
    public int allPuzzlesCount() {
        return this.puzzles.size();
    }

    public void update(ArrayList<Puzzle> puzzles) {
        // The list is replaced and puzzles not yet known as downloaded are added to pending; the
        // maps are not rebuilt. allPuzzlesCount follows the new list while the other counts keep
        // the old entries.
        this.puzzles = puzzles;
        for (Puzzle puzzle : puzzles) {
            if (!this.downloadedPuzzles.containsKey(puzzle.getIdentifier())) {
                this.pendingPuzzles.put(puzzle.getIdentifier(), puzzle);
            }
        }
    }
}
