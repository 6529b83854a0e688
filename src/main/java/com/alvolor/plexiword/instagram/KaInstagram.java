/*
 * Shares an image of the current screen to Instagram through an ACTION_SEND intent bound to the
 * com.instagram.android package. ShareOnInstagram first looks that package up and shows an OK-only
 * alert when it is absent. A GameScreenVC host gets a collage cut from one screenshot, made of the
 * pack area below the toolbar and the bottom guess box and sandbox strip, and saved to the media
 * store. Any other activity gets a plain saved screenshot. A null path ends the share without any
 * message.
 */
package com.alvolor.plexiword.instagram;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.alvolor.android.lib.alertview.AlertView;
import com.alvolor.plexiword.activities.GameScreenVC;
import com.alvolor.plexiword.helpers.BitmapHelper;
import com.alvolor.plexiword.helpers.ScreenshotHelper;
import com.safedk.android.utils.Logger;

public class KaInstagram {
    //The activity that initialized this instance
    Activity activity;

    //Constructor
    public KaInstagram(Activity activity)
    {
        this.activity = activity;
    }

    //Capture and store the screenshot
    private String captureShareScreenshot() {
        //Take a screenshot
        String screenshotPath = ScreenshotHelper.takeScreenshotAndSave(activity, "share_instagram_img.png");

        return screenshotPath;
    }

    private String saveGameScreenCollage() {
        ScreenshotHelper screenshotHelper = new ScreenshotHelper();
        GameScreenVC gameScreenVC = (GameScreenVC)activity;
        BitmapHelper bitmapHelper = new BitmapHelper();
        //Take a screenshot with ScreenshotHelper
        Bitmap mainBmp = ScreenshotHelper.takeScreenshot(activity);

        View scrRoot = (activity.findViewById(android.R.id.content)).getRootView();
        int croppedH = scrRoot.getHeight();

        // crop guessbox
        int guessboxCropStartY = croppedH - (gameScreenVC.GetGuessBoxView().getHeight() + gameScreenVC.GetSandboxView().getHeight());
        // A 2.5% margin is cut from each side, so a 1080 px wide root gives 27 px and crops 1026
        // px wide.
        int padding = (int)(scrRoot.getWidth() * 0.025f);
        Bitmap guessboxBmp = BitmapHelper.cropBitmap(mainBmp, padding, guessboxCropStartY, scrRoot.getWidth() - padding * 2, scrRoot.getHeight() - guessboxCropStartY);

        // crop icon & pack
        int firstImgHeight = scrRoot.getHeight() - (gameScreenVC.GetToolbarView().getHeight() + gameScreenVC.GetGuessBoxView().getHeight() + gameScreenVC.GetSandboxView().getHeight()) - (scrRoot.getHeight() - guessboxCropStartY);
        Bitmap packBmp = BitmapHelper.cropBitmap(mainBmp, padding, gameScreenVC.GetToolbarView().getHeight() + (int)(scrRoot.getHeight() * 0.11f), scrRoot.getWidth() - padding * 2, firstImgHeight);

        // merge collage
        Bitmap scrBmp = BitmapHelper.combineBitmaps(packBmp, guessboxBmp, packBmp.getWidth(), guessboxBmp.getHeight() + packBmp.getHeight());

        //Store the screenshot to gallery
        String screenCapturePath = MediaStore.Images.Media.insertImage(
                activity.getContentResolver(),
                scrBmp,
                "instagram_share.png", null);

        // This is the content URI string from insertImage, or null when the insert failed, which
        // makes ShareOnInstagram stop without sharing.
        return screenCapturePath;
    }

    private void showInstagramNotInstalledAlert() {
        AlertView alertView = new AlertView(activity);
        alertView.setTitle("Instagram not found!");
        alertView.setMessage("Instagram is not installed on this device. Download now to use this feature.");
        alertView.setCancelButtonTitle(
            "OK",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        alertView.show();
    }

    /**
     * Share the current screen on the user's Instagram account if the device
     * has an instagram app.
     */
    public void ShareOnInstagram() {
        if (DoesDeviceHaveInstagram()) {
            // Create uri of the image to share
            Uri imageURI;

            if (activity instanceof GameScreenVC) {
                String collagePath = saveGameScreenCollage();
                imageURI = collagePath == null ? null : Uri.parse(collagePath);
            } else {
                String screenshotPath = captureShareScreenshot();
                imageURI = screenshotPath == null ? null : Uri.parse(screenshotPath);
            }

            //Check if the imageUri is not null
            if (imageURI == null) {
                return ;

            }

            //Create the sharing intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
            // Restricting the intent to the Instagram package sends the image straight to that app
            // instead of offering a chooser.
            shareIntent.setPackage("com.instagram.android");
            safeDkStartActivity(activity, shareIntent);
        } else {
            showInstagramNotInstalledAlert();
        }
    }

    /**
     * Does this device have the Instagram application installed.
     *
     * @return true when the Instagram application is found, otherwise false.
     */
    public boolean DoesDeviceHaveInstagram() {
        boolean instagramFound=false;

        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // so reaching the next line means it was found.
            activity.getPackageManager().getApplicationInfo("com.instagram.android", 0);
            instagramFound=true;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return instagramFound;
    }

    public static void safeDkStartActivity(Activity activity, Intent intent) {
        // Logs the launch, then starts the activity unless the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        {
            if (intent == null)
                {
            return;
            }

            activity.startActivity(intent);
        }

    }
}
