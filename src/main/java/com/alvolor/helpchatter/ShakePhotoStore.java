/*
 * Renders the activity's root view into a JPEG in the app cache and keeps the file's absolute path
 * in the static path field. A successful capture sets path; clear deletes the file and sets path
 * back to null.
 */
package com.alvolor.helpchatter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The picture of the screen taken on a shake, sent as a photo the next time the chat connects.
 */
public class ShakePhotoStore {
    public static String path;

    public static boolean capture(Activity activity) {
        try {
            View view = activity.getWindow().getDecorView().getRootView();
            // A view that has not been laid out has zero width or height. It returns false here
            // rather than creating a bitmap.
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The file name is fixed, so each capture overwrites the previous one.
            File file = new File(activity.getCacheDir(), "hc_shake.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            bitmap.recycle();
            path = file.getAbsolutePath();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void clear() {
        if (path != null) {
            new File(path).delete();
        }
        path = null;
    }
}
