/*
 * Opens an image stream from the assets or from a File and hands it to load. load decodes on the
 * calling thread for Synchronous, or on a new thread for Asynchronous. In the asynchronous path,
 * the decoded bitmap is posted to a Handler on the main looper so that the ImageView is updated on
 * the UI thread. decode closes the stream in a finally block, so a stream that reaches decode is
 * closed whether decoding succeeds or fails.
 */
package com.alvolor.sharedlibs;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.alvolor.sharedlibs.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads bitmaps from the bundled assets or from a file into an ImageView. A missing image throws
 * IOException at once, on either thread type; with Asynchronous the decoding runs on a background
 * thread and the image is set on the main thread.
 */
public class ImageHandler {

    private static final String TAG = "ImageHandler";

    public enum ThreadType { Synchronous, Asynchronous }

    /**
     * Opens and closes the asset only to test that it exists; any IOException, including a missing
     * file, gives false.
     */
    public static boolean bitmapExists(AssetManager assetManager, String fileName) {
        try {
            InputStream in = assetManager.open(fileName);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Gives false for directories as well as for missing paths.
     */
    public static boolean bitmapExists(File file) {
        return file.isFile();
    }

    public static void loadBitmap(AssetManager assetManager, String fileName, ImageView imageView, Bitmap.Config config, ThreadType threadType) throws IOException {
        load(assetManager.open(fileName), imageView, config, threadType);
    }

    public static void loadBitmap(File file, ImageView imageView, Bitmap.Config config, ThreadType threadType) throws IOException {
        load(new FileInputStream(file), imageView, config, threadType);
    }

    private static void load(final InputStream in, final ImageView imageView, final Bitmap.Config config, ThreadType threadType) throws IOException {
        if (threadType == ThreadType.Synchronous) {
            imageView.setImageBitmap(decode(in, config));
            return;
        }

        // Created before the thread starts, so the post targets the main looper whichever thread
        // called load.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = decode(in, config);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // A decode failure in the background is only logged, and the ImageView keeps
                    // its current image.
                    Log.printStackTrace(e);
                }
            }
        }).start();
    }

    // A null config leaves the decoder's default
    private static Bitmap decode(InputStream in, Bitmap.Config config) throws IOException {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (config != null)
                options.inPreferredConfig = config;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null rather than throwing for data it cannot decode, so this
            // turns that case into an IOException.
            if (bitmap == null)
                throw new IOException("Not a decodable image");
            return bitmap;
        } finally {
            in.close();
        }
    }
}
