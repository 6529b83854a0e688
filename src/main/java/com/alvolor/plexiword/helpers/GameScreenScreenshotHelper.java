/*
 * Captures the game screen, drops its header band, stitches the top area onto the guess-box and
 * sandbox area, and keeps the result in static state. generateScreenshot builds the bitmap and
 * writes it to a fixed file under DCIM/Camera, and records the file's URI in screenshotLocation
 * only when the write succeeds. saveShareScreenshot reuses the cached bitmap, generating it if
 * needed, and saves a numbered copy that the media scanner then indexes. clearScreenshot deletes
 * the fixed file and resets both fields.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import com.alvolor.plexiword.activities.GameScreenVC;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class GameScreenScreenshotHelper {
    /**
     * Cached composite image; null when none has been generated or the last attempt failed.
     */
    private static Bitmap screenshot;
    /**
     * Holds one entry, normal_screenshot, and stays null until a file write succeeds.
     */
    private static HashMap<String, String> screenshotLocation;

    private static void saveScreenshotLocation(Context context, File imageFile) {
        String normalLocation;
        String shareLocation = imageFile.toURI().toString();
        // Above API 23 the app's FileProvider gives a content URI; otherwise the plain file URI is
        // used.
        if (Build.VERSION.SDK_INT > 23) {
            normalLocation = FileProvider.getUriForFile(context, "com.alvolor.plexiwordandroid.provider", imageFile).toString();
        } else {
            normalLocation = shareLocation;
        }

        HashMap<String, String> dict = new HashMap<>();
        dict.put("normal_screenshot", normalLocation);

        // A new map replaces the old one instead of being edited in place.
        screenshotLocation = dict;
    }

    private static void deleteScreenshotFile() {
        File sDCard = Environment.getExternalStorageDirectory();
        File f = new File(sDCard, "DCIM/Camera");
        if (!f.exists()) {
            f.mkdirs();
        }
        File imageFile = new File(f + File.separator + "game_screen_shot" + ".jpg");
        // delete returns false when the file does not exist, so this error is also logged on a
        // first save.
        boolean deleted = imageFile.delete();
        if (!deleted) {
            Log.e("screenshot", "not deleted");
        }
    }

    private static void saveScreenshotFile(Context context, Bitmap nScreen) {
        String state;
        state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // Returns without touching screenshotLocation, so any earlier location stays in place.
            return;
        }
        if (nScreen == null) {
            return;
        }

        File sDCard = Environment.getExternalStorageDirectory();
        File f = new File(sDCard, "DCIM/Camera");
        if (!f.exists()) {
            f.mkdirs();
        }

        // Deleting first means the fixed name always holds the latest capture.
        deleteScreenshotFile();

        File imageFile = new File(f + File.separator + "game_screen_shot" + ".jpg");

        FileOutputStream fos = null;
        try {
            imageFile.createNewFile();
            fos = new FileOutputStream(imageFile);
            nScreen.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            Log.e("screenshot", e.getMessage());
            // A failed write clears the location, so no earlier path is reported for this capture.
            screenshotLocation = null;
            return;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }

        // The location is recorded only when the write succeeded.
        saveScreenshotLocation(context, imageFile);
    }

    public static void clearScreenshot() {
        deleteScreenshotFile();

        screenshot = null;
        screenshotLocation = null;
    }

    public static void generateScreenshot(GameScreenVC gameScreenVC) {
        Bitmap wholeScreenShot = ScreenshotHelper.takeScreenshot(gameScreenVC);

        View rootView = gameScreenVC.findViewById(R.id.layoutGameScreen);
        if (rootView == null) {
            KaErrorLog.getSharedInstance().logError("GameScreenshotHelper", "rootview is null");

            screenshot = null;
            return;
        }

        int rootViewHeight = rootView.getHeight();
        int rootViewWidth = rootView.getWidth();
        int guessBoxHeight = gameScreenVC.GetGuessBoxView().getHeight();
        int sandboxHeight = gameScreenVC.getSandboxHolderView().getHeight();
        int headerViewHeight = gameScreenVC.GetToolbarView().getHeight();

        // Header band: 11% of the root height plus the toolbar height. Example: a root of 2000 px
        // and a toolbar of 150 px give 220 + 150 = 370.
        int vpadding = (int) ((rootViewHeight) * 0.11f) + headerViewHeight;
        // Zero or negative padding logs an error and leaves no screenshot.
        if (vpadding <= 0) {
            KaErrorLog.getSharedInstance().logError("GameScreenshotHelper", "height is 0");

            screenshot = null;
            return;
        }

        // endY is the height of the bottom block (guess box plus sandbox), cut from the bottom
        // edge. Continuing the example with 300 + 800 = 1100, the bottom crop starts at y 900, and
        // the top crop starts at y 370 and is 2000 − 370 − 1100 = 530 px tall.
        int endY = guessBoxHeight + sandboxHeight;
        int displayHeight = rootViewHeight - vpadding - endY;

        Bitmap bottomView = BitmapHelper.cropBitmap(wholeScreenShot, 0, rootViewHeight - endY, rootViewWidth, endY);
        // When the header and the bottom block leave no room, screenshot keeps its previous value
        // and no file is written.
        if (displayHeight > 0) {
            Bitmap topView = BitmapHelper.cropBitmap(wholeScreenShot, 0, vpadding, rootViewWidth, displayHeight);
            // The top is stitched over the bottom: 530 + 1100 = 1630 px tall in the example, which
            // is the screen without its header band.
            screenshot = BitmapHelper.combineBitmaps(topView, bottomView, topView.getWidth(), topView.getHeight() + bottomView.getHeight());

            saveScreenshotFile(gameScreenVC, screenshot);
        }
    }

    public static boolean saveShareScreenshot(GameScreenVC gameScreenVC) {
        // Generated on demand; the second null check catches a generation that failed or produced
        // nothing.
        if (screenshot == null) {
            generateScreenshot(gameScreenVC);
        }

        if (screenshot == null) {
            return false;
        }

        File sDCard = Environment.getExternalStorageDirectory();
        File f = new File(sDCard, "DCIM/Camera");
        if (!f.exists()) {
            f.mkdirs();
        }

        // The index is the stored count plus one, so a stored 4 gives plexiword_puzzle5.jpg.
        int index = UserDefaults.getInt(gameScreenVC, "savedScreenshotCount") + 1;
        File imageFile = new File(f + File.separator + "plexiword_puzzle" + index + ".jpg");

        FileOutputStream fos = null;
        try {
            imageFile.createNewFile();
            fos = new FileOutputStream(imageFile);
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            // save ++ to shared pref
            UserDefaults.putInt(gameScreenVC, "savedScreenshotCount", index);
            // Lets gallery apps see the new file. The counter is saved only after compress
            // returns, so a write that throws reuses the same index next time.
            MediaScannerConnection.scanFile(gameScreenVC, new String[]{imageFile.getAbsolutePath()}, null, null);
        } catch (Exception e) {
            Log.e("screenshot", e.getMessage());
            return false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
     * Returns the shared map itself, not a copy.
     */
    public static HashMap<String, String> getScreenshotLocation() {
        return screenshotLocation;
    }
}
