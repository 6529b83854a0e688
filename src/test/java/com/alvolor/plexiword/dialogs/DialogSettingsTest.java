/*
 * Checks that the settings dialog opens from the toolbar button and from the menu key, and that
 * its rows reach their targets. The menu key toggles the dialog: sent to the open dialog it closes
 * it, and sent to the activity it opens it. outsideIntents keeps launched intents in order, so
 * indexes 0 and 1 follow the tap order.
 */
package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.alvolor.plexiword.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogSettingsTest {
    @Test
    public void settingsOpenFromTheToolbarAndTheMenuKeyAndTheirRowsReachTheirTargets() {
        AppHost host = GameStart.gameScreen();
        assertTrue(host.tap("btnSettings"));
        assertNotNull(host.find("lstSettingTable"));
        // The key goes to the dialog, since while it is open the dialog gets key events and not
        // the activity.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        host.settle(500);
        assertNull("the menu key closes it", host.find("lstSettingTable"));
        // With the dialog gone, the activity gets the menu key.
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        host.settle(500);
        assertNotNull("and opens it", host.find("lstSettingTable"));

        // Feedback: the device's mail app gets the support email through a chooser.
        host.tap("Feedback");
        assertTrue(host.outsideIntents().get(0).contains("CHOOSER"));

        host.tap("More Games");
        // More Games is the second outside launch, after the Feedback chooser.
        assertTrue(host.outsideIntents().get(1).contains("www.games.example"));

        host.tap("Ask Us");
        // Ask Us stays in the app and opens an activity, so it is checked by the current screen
        // and not as an outside intent.
        assertEquals("HelpchatterActivity", host.current().getClass().getSimpleName());
    }
}
