/*
 * Checks the game screen's share button using Robolectric's package-manager and permission
 * shadows. gameScreen reaches the game screen by starting once, marking the tutorial finished and
 * saving, then starting a second host. installSharingApp registers fake apps that resolve an image
 * ACTION_SEND. The first test grants storage permission and checks several things: the chooser
 * lists WhatsApp and a Facebook row but not an app it doesn't support, a screenshot is written,
 * and picking the first row starts an ACTION_CHOOSER for result that wraps a WhatsApp-targeted
 * share with a content URI. The second test checks that, without permission, the first tap only
 * requests it.
 */
package com.alvolor.plexiword.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialShareManagerTest {

    /** The game screen, reached from the start with the tutorial finished. */
    private static AppHost gameScreen() {
        // The first start only creates the user and saves it; its host is then dropped.
        new AppHost().start();
        GameHandler.getInstance().getUser().setHasFinishedTutorial(true);
        // Saving makes the next start read the finished tutorial, so it opens the game screen
        // instead of the tutorial screen.
        GameHandler.getInstance().getUser().saveGameState();
        AppHost host = new AppHost();
        host.start();
        // Confirms the precondition before any share step is tried.
        assertEquals("GameScreenVC", host.current().getClass().getSimpleName());
        return host;
    }

    /** An installed app that answers ACTION_SEND of an image. */
    private static void installSharingApp(String packageName, String label) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // Only the package and label are checked later; the activity name is just derived from the
        // package.
        info.activityInfo.name = packageName + ".ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // ResolveInfo.loadLabel returns nonLocalizedLabel first, so this is the text the chooser
        // row shows.
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")  // a phone's height: the game screen's parts leave room for the puzzle's picture
    public void shareButtonSavesTheScreenshotAndOffersOnlyTheSupportedAppsInTheChooser() throws Exception {
        installSharingApp("com.whatsapp", "WhatsApp");
        installSharingApp("com.example.notes", "Notes");
        AppHost host = gameScreen();

        // the first tap asks for the storage permission
        assertTrue(host.tap("shareButton"));
        // The permission is granted, and the next tap goes on to the share flow.
        assertTrue(host.answerPermission(true));
        assertTrue(host.tap("shareButton"));
        String screen = host.screen();
        // The labels are matched with their quotes, so that "Facebook" isn't matched by some other
        // word that merely contains it.
        assertTrue(screen, screen.contains("\"Complete Action using...\""));
        assertTrue(screen.contains("\"WhatsApp\""));
        // no Facebook app installed: the dialog adds its own Facebook row
        assertTrue(screen.contains("\"Facebook\""));
        // Notes also answers the image intent but is left out, so the list is filtered by package
        // and doesn't show every resolver.
        assertFalse(screen.contains("\"Notes\""));
        // The screenshot must already be on external storage and non-empty by the time the chooser
        // is shown.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/game_screen_shot.jpg").length() > 0);

        // the WhatsApp row, the list's first
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 is the WhatsApp row, as the comment above notes.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult chooser = shadowOf(host.current()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser is started with request code 101, so its result comes back to the game
        // screen under that code.
        assertEquals(101, chooser.requestCode);
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        // The stream is a content URI under the app's provider authority, not a file path.
        assertEquals(Uri.parse("content://com.alvolor.plexiwordandroid.provider/camera/game_screen_shot.jpg"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutTheStoragePermissionTheShareButtonOnlyAsksForIt() {
        AppHost host = gameScreen();

        assertTrue(host.tap("shareButton"));
        Activity activity = host.current();
        // The permission is requested with code 112, and no chooser dialog has been created.
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
