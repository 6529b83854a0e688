/*
 * Checks that the tutorial's first tap is written to a Crashlytics session user log under the
 * app's files directory. sessionUserLogHas walks that directory for such logs. The test polls it
 * until the entry appears or ten seconds pass.
 */
package com.alvolor.plexiword.helpers;

import static org.junit.Assert.assertTrue;

import com.alvolor.plexiword.AppHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsHelperTest {

    /** Whether a Crashlytics session's user log on the device holds the text. */
    private static boolean sessionUserLogHas(String text) throws Exception {
        // try-with-resources closes the directory stream that Files.walk keeps open.
        try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getFilesDir().toPath())) {
            // Path.endsWith matches whole name elements, so the file must be named exactly
            // userlog, somewhere under a path that contains crashlytics.
            return files.filter(path -> path.toString().contains("crashlytics") && path.endsWith("userlog"))
                    .anyMatch(path -> {
                        try {
                            return new String(Files.readAllBytes(path)).contains(text);
                        } catch (Exception e) {
                            return false;
                        }
                    });
        }
    }

    @Test
    public void theTutorialsFirstTapIsRecordedInTheCrashReportsLog() throws Exception {
        AppHost host = new AppHost();
        host.start();

        // sb_slot_1 is the first tap of the tutorial screen that a fresh start shows.
        host.tap("sb_slot_1");

        // The log is written later, so the test checks every 200 ms for up to ten seconds, then
        // asserts once more so a timeout fails.
        long end = System.currentTimeMillis() + 10000;
        while (!sessionUserLogHas("First_Button_Click") && System.currentTimeMillis() < end) {
            host.settle(200);
        }
        assertTrue(sessionUserLogHas("First_Button_Click"));
    }
}
