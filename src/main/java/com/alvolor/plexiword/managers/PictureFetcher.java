package com.alvolor.plexiword.managers;

import android.content.Context;

import com.alvolor.plexiword.imagemanager.BinaryManager;
import com.alvolor.plexiword.models.Picture;
import com.alvolor.sharedlibs.KaFileManager;

import java.io.File;

/**
 * Looks up pictures in two places: images known to BinaryManager, then files extracted into the
 * private pictures folder.
 */
public class PictureFetcher {

    private BinaryManager binaryManager;
    private Context context;
    private KaFileManager fileManager;

    public PictureFetcher(Context context) {
        this.context = context;
        binaryManager = new BinaryManager(context);
        fileManager = new KaFileManager();
    }

    /**
     * Get a reference to a picture file
     * @param picture picture model to get the file from
     * @return the file reference, null if not found
     */
    public File getPictureFile(Picture picture) {
        // The same private pictures folder that PictureDownloader extracts archives into.
        String baseFolder = fileManager.getAvailableStorageDir(context, KaFileManager.FilePermission.Private).getAbsolutePath();
        File file = new File(baseFolder + File.separator + "pictures", picture.getFullFileName());

        if (file.exists()) {
            return file;
        }
        else {
            return null;
        }
    }

    /**
     * Check if a picture exists
     * @param picture picture model to check
     * @return true if it exists, false if not
     */
    public boolean pictureExists(Picture picture) {
        boolean pictureFound = false;

        // BinaryManager is checked first. The filesystem is consulted only when it reports the
        // image as missing.
        pictureFound = binaryManager.isImageAvailable(picture.getFullFileName());
        if (!pictureFound) {
            if (getPictureFile(picture) != null) {
                pictureFound = true;
            }
        }

        return pictureFound;
    }
}
