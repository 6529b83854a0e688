/*
 * Captures views as bitmaps and saves them to the device's image media store. The Activity
 * variants take the root view of the content area and pass it to takeScreenshot(View), which draws
 * the view into a new ARGB_8888 bitmap of its current size. The save methods insert that bitmap
 * under the given title and return the content URI string from insertImage, or null if the insert
 * fails.
 */
package com.alvolor.plexiword.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.view.View;

public class ScreenshotHelper {

    /********************************************************************************************************
     * Specific
     */

    public static Bitmap takeScreenshot(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static String takeScreenshotAndSave(Context context, View view,String imageName){

        Bitmap screenshot = takeScreenshot(view);

        // GUARDAMOS LA IMAGEN

        String location = MediaStore.Images.Media.insertImage(context.getContentResolver(), screenshot, imageName, null);


        return location;
    }

    public static String takeScreenshotAndSave(Activity activity, String imageName){

        Bitmap screenshot = takeScreenshot(activity);

        // GUARDAMOS LA IMAGEN

        String location = MediaStore.Images.Media.insertImage(activity.getContentResolver(), screenshot, imageName, null);

        return location;
    }


    /********************************************************************************************************
     * Generic
     */

    public static Bitmap takeScreenshot(Activity activity){

        View u = activity.findViewById(android.R.id.content).getRootView();

        return takeScreenshot(u);
    }

}
