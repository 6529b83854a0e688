/*
 * Keeps a local copy of the pictures needed by puzzles in themes the user has not completed,
 * downloading missing ones one at a time. refresh, called directly or on the themed puzzle
 * handler's puzzles-updated event, runs CollectPicturesTask. That task builds an ordered puzzle
 * list in its constructor, checks for missing pictures in doInBackground, then enqueues them and
 * starts processQueue. processQueue moves the head of pendingPictures into activePictures and
 * starts a zipped download. On success, puzzles are refreshed and the slot is freed after a delay;
 * on failure, the picture is requeued at the tail after a backoff. Per-URL client-error counts
 * persist to a file and are cleared when the app version name changes.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.models.Picture;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.KaDownloadRequest;
import com.alvolor.sharedlibs.KaFileManager;
import com.alvolor.sharedlibs.KaObjectSerializer;
import com.alvolor.sharedlibs.ObjectSerializer;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;

/**
 * This class downloads, stores and extracts all the required images
 */
public class PictureDownloader implements EventListener {

    // Downloader Events
    public static final String EVENT_DOWNLOAD_FAILED = "com.alvolor.plexiword.EVENT_DOWNLOAD_FAILED";
    /**
     * Sent on the global EventCenter with no data. The success event fires as soon as the
     * slot-freeing delay is scheduled, not after it elapses, and EVENT_DOWNLOAD_FAILED fires once
     * for each failed attempt.
     */
    public static final String EVENT_DOWNLOAD_SUCCEEDED = "com.alvolor.plexiword.EVENT_DOWNLOAD_SUCCEEDED";

    // List of all the pictures we care about right now
    private ArrayList<Picture> activePictures = new ArrayList<Picture>();

    // List of all the pictures we have yet to collect
    private ArrayList<Picture> pendingPictures = new ArrayList<Picture>();

    private Context context;
    private KaFileManager fileManager;
    private PictureFetcher pictureFetcher;
    private ThemedPuzzleHandler themedPuzzleHandler;
    private User user;
    private SharedPreferences preferences = null;
    /**
     * Starts as Idle and changes only in processQueue: it becomes Running when a download starts
     * and EmptyQueue once both lists are empty, and it never returns to Idle.
     */
    private PictureDownloaderState state = PictureDownloaderState.Idle;
    private PlexiwordConfig config;
    /**
     * Stops CollectPicturesTask runs from overlapping. refresh calls that arrive while a run is
     * going only set refreshPending, so any number of them collapse into one more run afterwards.
     */
    private boolean readyToCollect = true;
    private boolean refreshPending = false;
    private ObjectSerializer objectSerializer = null;
    /**
     * Client-error counts keyed by picture URL. They are loaded from
     * PictureDownloaderUrlCounts.sav and saved back on every increment, so the per-URL backoff
     * lasts across restarts.
     */
    private HashMap<String,Integer> urlFailureCounts = new HashMap<>();
    /**
     * Shared by all URLs and only ever incremented, so each server error doubles the delay used
     * for the next one.
     */
    private int serverErrorCount = 0;
    /**
     * Delays in seconds, read by setConfig from picsSuccessDownloadInterval and
     * picsFailedDownloadInterval, with defaults of 2 and 15; both stay 0 until setConfig runs.
     */
    private int successDownloadInterval;
    private int failedDownloadInterval;

    // State of the downloading process
    public enum PictureDownloaderState {
        Idle,
        Running,
        EmptyQueue
    }

    public PictureDownloader(Context inContext) {

        context = inContext;
        fileManager = new KaFileManager();
        pictureFetcher = new PictureFetcher(context);

        preferences = context.getSharedPreferences("com.alvolor.plexiword.managers.PictureDownloader.pref", Context.MODE_PRIVATE);

        objectSerializer = KaObjectSerializer.getSharedInstance();

        // Counts are loaded before the version check, so a version change can replace them with an
        // empty map and save that.
        loadUrlFailureCounts();

        // If the package lookup fails, pInfo stays null, the version check is skipped and the
        // stored counts are kept.
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Clean out the failure count if the app version has changed
        if (pInfo != null && isVersionChanged(preferences, pInfo.versionName)) {
            resetUrlFailureCounts();
        }
    }
    /**
     * Starts downloading a picture.
     * @param picture
     */
    private void startDownload(final Picture picture) {
        // Prepare file location information
        String baseFolder = fileManager.getAvailableStorageDir(context, KaFileManager.FilePermission.Private).getAbsolutePath();
        // The final file and the temporary file both use the picture's file name plus .zip, under
        // the pictures and tmp folders of private storage.
        File downloadFile = new File(baseFolder + File.separator + "pictures", picture.getFileName() + ".zip");
        File tmpFile = new File(baseFolder + File.separator + "tmp", picture.getFileName() + ".zip");

        // Setup download request
        // -Dplexiword.server (e.g. http://127.0.0.1:8765) moves the picture host to a stand-in server
        String url = picture.getUrl();
        String server = System.getProperty("plexiword.server");
        // Only the scheme and host are replaced: the URL's encoded path is appended to the
        // property value, and any query or fragment is dropped. A URL without an authority is left
        // as it is.
        if (server != null && Uri.parse(url).getAuthority() != null)
            url = server + Uri.parse(url).getEncodedPath();
        KaDownloadRequest request = new KaDownloadRequest(url, downloadFile, tmpFile);
        request.setWillUnzip(true);
        request.setDownloadRequestListener(new KaDownloadRequest.KaDownloadRequestResultListener() {
            @Override
            public void onWriteFinished(KaDownloadRequest.KaDownloadRequestState requestState) {
                // A write that completed but did not end in DownloadOK is treated as a failure
                // with code 200. That code skips both backoff branches, so it retries after the
                // plain failure interval.
                if (requestState != KaDownloadRequest.KaDownloadRequestState.DownloadOK) {
                    onDownloadFailed(200, requestState, picture, failedDownloadInterval);
                }
                else {
                    // Puzzles are refreshed at once, but the picture stays in activePictures until
                    // the delay ends, which holds off the next download for
                    // successDownloadInterval seconds.
                    themedPuzzleHandler.refreshPuzzles();

                    // Allows for a small delay between picture downloads.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activePictures.remove(picture);
                            processQueue();
                        }
                    }, successDownloadInterval * 1000);

                    EventCenter.defaultCenter().dispatchEvent(PictureDownloader.EVENT_DOWNLOAD_SUCCEEDED);
                }
            }

            @Override
            public void onFail(int reponseCode, KaDownloadRequest.KaDownloadRequestState requestState) {
                onDownloadFailed(reponseCode, requestState, picture, failedDownloadInterval);
            }
        });

        request.start();
    }


    /**
     * Works out the retry delay in seconds. Codes of 500 and above double it once per earlier
     * server error, codes 400 to 499 double it once per failure of this URL, and lower codes use
     * the base unchanged. With a base of 15, the third 404 for a URL gives 15 * 2^3 = 120, and the
     * first server error gives 15 * 2^0 = 15. The cap of Integer.MAX_VALUE / 1000 keeps the later
     * multiplication by 1000 within int range.
     */
    private void onDownloadFailed(final int reponseCode, final KaDownloadRequest.KaDownloadRequestState requestState, final Picture picture, int downloadInterval) {
        if (reponseCode >= 500) {
            String detailsString = "picture URL: " + picture.getUrl() + "\nreponse code: " + reponseCode + "\nrequest state: " + requestState;

            KaErrorLog.getSharedInstance().logError(String.format("DownloadManager: Server error for file %s.", picture.getUrl()), detailsString);

            // Do exponential backoff on server errors
            downloadInterval = (int) Math.min(downloadInterval * Math.pow(2, serverErrorCount), Integer.MAX_VALUE / 1000);
            serverErrorCount++;
        }
        else if (reponseCode >= 400) {

            Integer failureCount = incrementUrlFailureCount(picture.getUrl());
            // Client errors reach the error log only from the sixth failure of the same URL
            // onward.
            if (failureCount > 5) {
                String detailsString = "picture URL: " + picture.getUrl() + "\nreponse code: " + reponseCode + "\nrequest state: " + requestState;

                KaErrorLog.getSharedInstance().logError(String.format("DownloadManager: Client error for file %s.", picture.getUrl()), detailsString);
            }

            // Do exponential backoff per url on client errors.
            downloadInterval = (int) Math.min(downloadInterval * Math.pow(2, failureCount), Integer.MAX_VALUE / 1000);
        }

        // Requeue the picture after a delay.
        Handler handler = new Handler();
        // The picture is requeued at the tail, so other pending pictures go first. It keeps the
        // active slot during the delay, so no other download starts in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activePictures.remove(picture);
                pendingPictures.add(picture);
                processQueue();
            }
        }, downloadInterval * 1000);

        EventCenter.defaultCenter().dispatchEvent(PictureDownloader.EVENT_DOWNLOAD_FAILED);
    }

    /**
     * Saves the whole map on every call and returns the new count; a URL seen for the first time
     * goes from 0 to 1.
     */
    private Integer incrementUrlFailureCount(String url) {
        Integer currentCount = urlFailureCounts.get(url);
        if (currentCount == null) {
            currentCount = new Integer(0);
        }

        Integer newCount = currentCount.intValue() + 1;
        urlFailureCounts.put(url, newCount);
        saveUrlFailureCounts();

        return newCount;
    }

    private void loadUrlFailureCounts() {
        Object obj = objectSerializer.deserialize(context, "PictureDownloaderUrlCounts.sav");

        // Nothing stored, or a stored object of another type, leaves the empty map in place. The
        // cast does not check key or value types.
        if (obj != null && obj instanceof HashMap) {
            urlFailureCounts = (HashMap<String,Integer>)obj;
        }
    }

    private void resetUrlFailureCounts() {
        urlFailureCounts = new HashMap<String,Integer>();

        saveUrlFailureCounts();
    }

    // Processes the next item in the queue if we can
    private void processQueue() {
        // If there are pending items and no active items, download
        if ((pendingPictures.size() > 0) && (activePictures.size() < 1)) {
            // Runs only when the single active slot is free, so at most one download is in flight;
            // the recursive call then finds the slot taken and does nothing.
            state = PictureDownloaderState.Running;
            Picture pictureToDownload = pendingPictures.get(0);
            pendingPictures.remove(0);

            activePictures.add(pictureToDownload);
            startDownload(pictureToDownload);

            // Recursive call that will keep going until you have reached
            // your limit, or run out of things to download
            processQueue();
        }

        else if ((pendingPictures.size() == 0) && (activePictures.size() == 0)) {
            // Reached only when both lists are empty. With pictures pending but the slot taken,
            // the state is left as it is.
            state = PictureDownloaderState.EmptyQueue;
        }
    }

    // Checks to see if this is the first time running a version
    private boolean isVersionChanged(SharedPreferences prefs, String inCurrentVersionName) {

        // Without a context, the version counts as changed, which clears the failure counts.
        if (context == null) {
            return true;
        }

        // An empty stored name means no version has been recorded yet. That first run stores the
        // name and counts as unchanged, so existing counts are kept.
        String lastAppliedVersionName = prefs.getString("CURRENT_VERSION_NAME","");

        // First time we are using this
        if (lastAppliedVersionName.equals("")) {

            prefs.edit().putString("CURRENT_VERSION_NAME", inCurrentVersionName).apply();
            return false;
        }

        // Variable and pref are same, nothing to do
        if (inCurrentVersionName.equals(lastAppliedVersionName)) {
            return false;
        }

        // Programs versions differ, user must have updated game
        else {
            prefs.edit().putString("CURRENT_VERSION_NAME", inCurrentVersionName).apply();

            return true;
        }
    }

    /**
     * Add a new picture to the queue
     * @param picture which picture to add
     * @return true when successfully added, false otherwise.
     */
    public boolean enqueue(final Picture picture) {
        // Check current downloads
        ArrayList<Picture> activePicturesTmp = new ArrayList<Picture>(activePictures);

        // Duplicates are detected by file name, not by URL or object identity, and both loops run
        // over copies of the lists.
        for (Picture activePicsTmp : activePicturesTmp) {
            if (activePicsTmp.getFileName().equals(picture.getFileName())) {
                return false;
            }
        }

        // Check pending downloads
        ArrayList<Picture> pendingPicturesTmp = new ArrayList<Picture>(pendingPictures);

        for (Picture pendingPicsTmp : pendingPicturesTmp) {
            if (pendingPicsTmp.getFileName().equals(picture.getFileName())) {
                return false;
            }
        }

        // Enqueue the picture
        pendingPictures.add(picture);

        return true;
    }

    @Override
    public void onEvent(@NonNull Event event) {

        // Only the puzzles-updated event registered in setThemedPuzzleHandler triggers a refresh;
        // every other event is ignored.
        if (event.getName().equals("com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED")) {
            refresh();
        }
    }

    /**
     * Ensures we have all the files we need for any puzzle
     */
    public void refresh() {
        // Clearing pendingPictures drops queued pictures; the new collection finds them again if
        // they are still missing. The active download is not touched, and enqueue skips its file
        // name.
        if (readyToCollect) {
            readyToCollect = false;
            pendingPictures.clear();

            new CollectPicturesTask().execute();
        }
        else {
            refreshPending = true;
        }
    }

    public void setConfig(PlexiwordConfig inConfig) {
        config = inConfig;

        try {
            // A missing or non-integer key falls back to the default in the catch block.
            this.successDownloadInterval = config.getGameConfigs().getInt("picsSuccessDownloadInterval");
        } catch (JSONException e) {
            this.successDownloadInterval = 2;
        }

        try {
            this.failedDownloadInterval = config.getGameConfigs().getInt("picsFailedDownloadInterval");
        }catch (JSONException e) {
            this.failedDownloadInterval = 15;
        }
    }

    public void setThemedPuzzleHandler(ThemedPuzzleHandler themedPuzzleHandler) {
        // A null handler is ignored and the current registration kept. Otherwise the listener
        // moves from the old handler to the new one, so one handler's events do not trigger
        // refresh twice.
        if (themedPuzzleHandler != null) {
            // Unregister from the old puzzle handler
            if (this.themedPuzzleHandler != null) {
                this.themedPuzzleHandler.removeListener("com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED", this);
            }

            this.themedPuzzleHandler = themedPuzzleHandler;

            // Register to the new puzzle handler
            this.themedPuzzleHandler.addListener("com.alvolor.plexiwordandroid.EVENT_PUZZLES_UPDATED", this);
        }
    }

    private void saveUrlFailureCounts() {
        objectSerializer.serialize(context, "PictureDownloaderUrlCounts.sav", urlFailureCounts);
    }

    // Collects the puzzles of incomplete themes (active theme first) and queues any of their pictures that are missing
    private class CollectPicturesTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Puzzle> puzzles = new ArrayList<>();
        private ArrayList<Picture> missingPictures = new ArrayList<>();

        /**
         * Runs on the thread that calls refresh and reads the handler and user there, so
         * doInBackground only checks whether files exist. Themes sort unlocked first, then by
         * ascending orderInUI: an unlocked theme with order 5 comes before a locked theme with
         * order 1.
         */
        public CollectPicturesTask() {
            ArrayList<Theme> allThemes = themedPuzzleHandler.getAllThemes();

            ArrayList<Theme> incompleteThemes = new ArrayList<>();
            for (Theme theme : allThemes) {
                if (!user.isThemeCompleted(theme.getKey())) {
                    incompleteThemes.add(theme);
                }
            }

            Collections.sort(incompleteThemes, new Comparator<Theme>() {
                @Override
                    public int compare(Theme leftTheme, Theme rightTheme) {
                        Boolean isLeftUnlocked = user.isThemeUnlocked(leftTheme.getKey());
                        Boolean isRightUnlocked = user.isThemeUnlocked(rightTheme.getKey());

                        if (isLeftUnlocked == isRightUnlocked) {
                            return Integer.valueOf(leftTheme.getOrderInUI()).compareTo(Integer.valueOf(rightTheme.getOrderInUI()));
                        } else {
                            return isRightUnlocked.compareTo(isLeftUnlocked);
                        }
                }
            });

            Theme activeTheme = themedPuzzleHandler.getActiveTheme();
            if (activeTheme != null) {
                for (Theme theme : incompleteThemes) {
                    if (theme.getKey().equals(activeTheme.getKey())) {
                        // Breaking right after the remove stops the loop before it reads the
                        // modified list. The active theme is put first even if it is completed and
                        // so was never in the list.
                        incompleteThemes.remove(theme);
                        break;
                    }
                }
                incompleteThemes.add(0, activeTheme);
            }

            for (Theme theme : incompleteThemes) {
                for (String puzzleKey : theme.getPuzzles()) {
                    Puzzle puzzle = themedPuzzleHandler.getPuzzle(puzzleKey);

                    if (puzzle != null) {
                        puzzles.add(puzzle);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            readyToCollect = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.v("Plexiword", "Checking Downloadable Pictures");
            for (Puzzle puzzle : puzzles) {

                for (Picture picture : puzzle.getImages()) {
                    // Each image is checked in the binary store and then in the pictures folder. A
                    // picture used by several puzzles can be listed more than once; enqueue drops
                    // the repeats by file name.
                    if( !pictureFetcher.pictureExists(picture) ) {
                        missingPictures.add(picture);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            for (Picture picture : missingPictures) {
                // The result of enqueue is ignored, so duplicates and pictures already downloading
                // are skipped silently.
                enqueue(picture);
            }
            processQueue();
            // readyToCollect is restored before the pending refresh runs, so that refresh starts a
            // new task instead of just setting the flag again.
            readyToCollect = true;
            if (refreshPending) {
                refreshPending = false;
                refresh();
            }
        }
    }

    public PlexiwordConfig getConfig() {
        return config;
    }
    public PictureDownloaderState getState() {
        return state;
    }

    public ThemedPuzzleHandler getThemedPuzzleHandler() {
        return themedPuzzleHandler;
    }

    /**
     * Must be set before refresh; the CollectPicturesTask constructor and its theme comparator
     * read it.
     */
    public void setUser(User user) {
        this.user = user;
    }
}
