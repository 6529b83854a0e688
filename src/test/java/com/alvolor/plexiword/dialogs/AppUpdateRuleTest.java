/*
 * Walks the app-update rule through givenFlight setups from DialogNewVersionTest, each returning a
 * KaAppUpdates object. With 0 and 1 prompting is off. With 1 and 1 the update is optional: two
 * direct checks say no, and the third, made by the app on reopen, shows the dialog. After Not Now
 * the next three checks say no. With 1 and 0 the update is required, and both checks say yes.
 */
package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alvolor.plexiword.dialogs.DialogNewVersionTest.givenFlight;

import com.alvolor.plexiword.AppHost;
import com.alvolor.sharedlibs.KaAppUpdates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app-update rule (apart from DialogNewVersionTest: the app keeps its screens' listeners in static state). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateRuleTest {
    @Test
    public void anOptionalUpdateIsPromptedEveryReminderIntervalOnceTheDelayHasPassed() {
        AppHost host = GameStart.gameScreen();
        KaAppUpdates updates = givenFlight("0", "1");
        assertFalse("switched off", updates.shouldShowAppUpdate());

        updates = givenFlight("1", "1");
        assertEquals(KaAppUpdates.kaAppUpdateType.Optional, updates.updateType());
        assertFalse(updates.shouldShowAppUpdate());
        assertFalse(updates.shouldShowAppUpdate());
        host.home();
        host.reopen(); // the interval's third check
        assertNotNull(host.find("btnNotNow"));
        host.tap("btnNotNow");
        // Not Now closes the dialog, so its download button is gone.
        assertNull(host.find("btnDownloadNewVersion"));
        assertFalse("the delay since the last prompt", updates.shouldShowAppUpdate());
        assertFalse(updates.shouldShowAppUpdate());
        assertFalse(updates.shouldShowAppUpdate());

        updates = givenFlight("1", "0");
        assertEquals(KaAppUpdates.kaAppUpdateType.Required, updates.updateType());
        assertTrue(updates.shouldShowAppUpdate());
        assertTrue(updates.shouldShowAppUpdate());
    }
}
