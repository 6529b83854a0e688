/*
 * Checks that a required app update, written to disk as the flight KaAppUpdates reads, brings up a
 * download prompt that cannot be dismissed when the game resumes. givenFlight saves the update
 * JSON and makes the game's update manager reload it. The test then sends the app home and reopens
 * it, and the prompt appears on that resume.
 */
package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvolor.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.sharedlibs.KaAppUpdates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogNewVersionTest {
    /** The update flight as KaAppUpdates keeps it: a build newer than this one. */
    static KaAppUpdates givenFlight(String showUpdate, String isOptional) {
        Context context = RuntimeEnvironment.getApplication();
        // showUpdate and isOptional come in as the strings "1" or "0" from the caller. latestBuild
        // 99.0 makes the flight newer than the installed build.
        String app = "{\"key\":\"" + context.getPackageName() + "\",\"latestBuild\":\"99.0\",\"showUpdate\":\"" + showUpdate
                + "\",\"lowestSupportedSystemVersion\":\"21\",\"optionalReminderInterval\":\"2\",\"isOptional\":\"" + isOptional + "\"}";
        // The app entry is keyed by the running package name, so it matches this app whatever the
        // build's id is.
        SaveFileHelper.save(context, "appUpdateAppUpdate.json",
                "{\"applications\":{\"" + context.getPackageName() + "\":" + app + "},\"config\":{\"ShowOptionalPopupDelayHrs\":\"1\"}}", null, true);
        KaAppUpdates updates = GameHandler.getInstance().getAppUpdate();
        // loadConfig runs after the save so the manager uses the new file and not the state it
        // loaded at start-up.
        updates.loadConfig();
        return updates;
    }

    @Test
    public void aRequiredUpdateIsPromptedOnResumeAndCannotBeDismissed() {
        AppHost host = GameStart.gameScreen();
        // Called after gameScreen, because GameHandler.getInstance() needs the started game to
        // return the update manager.
        givenFlight("1", "0");
        // Going home and back runs the pause and resume path, which is where the update prompt is
        // checked.
        host.home();
        host.reopen();
        assertNotNull(host.find("btnDownloadNewVersion"));
        // isOptional "0" makes the update required, so no dismiss button is offered.
        assertNull("no Not Now", host.find("btnNotNow"));
        // Back is pressed to show that it does not close a required prompt.
        host.back();
        host.tap("btnDownloadNewVersion");
        assertTrue(host.outsideIntents().get(0).contains("market:"));
        assertNotNull("still up", host.find("btnDownloadNewVersion"));
    }
}
