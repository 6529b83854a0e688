/*
 * Checks for and loads picture bitmaps by filename, looking first in the app's bundled assets and
 * then in a pictures folder inside the private storage directory that KaFileManager reports.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alvolor.sharedlibs.ImageHandler;
import com.alvolor.sharedlibs.KaFileManager;

import java.io.File;
import java.io.IOException;

public class PlexiwordImageHandler {
    /**
     * Builds the path private storage dir/pictures/filename; the file need not exist.
     */
    private static File getPictureFile(Context context, String filename){
        KaFileManager fileManager = new KaFileManager();
        return new File(fileManager.getAvailableStorageDir(context, KaFileManager.FilePermission.Private).getAbsolutePath() + File.separator + "pictures", filename);
    }

    public static boolean bitmapExists(Context context, String filename) {
        if (ImageHandler.bitmapExists(context.getAssets(), filename))
            return true;

        File pictureFile = getPictureFile(context, filename);

        if (ImageHandler.bitmapExists(pictureFile))
            return true;

        return false;
    }

    /**
     * An IOException from the assets load makes it try the storage file next, and false comes back
     * only when both loads throw IOException; other exceptions propagate to the caller.
     */
    public static boolean loadBitMapForKey(Context context, String filename, ImageView imageView, Bitmap.Config config, ImageHandler.ThreadType threadType){

        try{
            ImageHandler.loadBitmap(context.getAssets(), filename, imageView, config, threadType);
            return  true;
        }catch (IOException e){
            File pictureFile = getPictureFile(context, filename);
            try {
                ImageHandler.loadBitmap(pictureFile, imageView, config, threadType);
                return true;
            } catch (IOException ioException) {

            }
        }

        return false;
    }

    public static boolean loadBitMapForKey(Context context, String filename, ImageView imageView, ImageHandler.ThreadType threadType){
        // Passes a null Bitmap.Config, leaving that choice to ImageHandler.
        return loadBitMapForKey(context, filename, imageView, null, threadType);

    }
}
