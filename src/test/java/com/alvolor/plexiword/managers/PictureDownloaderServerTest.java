/*
 * Drives the game's PictureDownloader against a StandIn server. Each test loads the server's
 * flight through PlexiwordConfig, and the downloader, wired up the way startDownloader does it,
 * fetches the pictures the new theme needs. Successes and failures are counted from EventCenter
 * events; the listeners are added in setUp and removed in tearDown because the default center
 * outlives each test. runUntil and runFor move the main looper one second per turn with a short
 * real sleep, so retry waits of tens of seconds pass quickly.
 */
package com.alvolor.plexiword.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.KaFileManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PictureDownloaderServerTest {
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger succeeded = new AtomicInteger();
    private final AtomicInteger failed = new AtomicInteger();
    /**
     * The listeners are kept as fields so that tearDown removes the very same instances that setUp
     * added.
     */
    private final EventListener succeededListener = event -> succeeded.incrementAndGet();
    private final EventListener failedListener = event -> failed.incrementAndGet();
    private StandIn standIn;
    private PlexiwordConfig config;
    private ThemedPuzzleHandler themedPuzzleHandler;

    @Before
    public void setUp() throws Exception {
        // Both libraries keep these preferences in static fields. They are nulled and init is
        // called again so that this test's application context backs them.
        Field editor = UserDefaults.class.getDeclaredField("cachedEditor");
        editor.setAccessible(true);
        editor.set(null, null);
        for (String name : new String[]{"_data", "_editor"}) {
            Field field = com.alvolor.sharedlibs.core.UserDefaults.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.alvolor.sharedlibs.core.UserDefaults.init(context);
        // Gives reads of ANDROID_ID a known, non-null value.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        EventCenter.defaultCenter().addListener(PictureDownloader.EVENT_DOWNLOAD_SUCCEEDED, succeededListener);
        EventCenter.defaultCenter().addListener(PictureDownloader.EVENT_DOWNLOAD_FAILED, failedListener);
    }

    @After
    public void tearDown() {
        EventCenter.defaultCenter().removeListener(PictureDownloader.EVENT_DOWNLOAD_SUCCEEDED, succeededListener);
        EventCenter.defaultCenter().removeListener(PictureDownloader.EVENT_DOWNLOAD_FAILED, failedListener);
    }

    /** The game's picture downloader as GameHandler joins it. */
    private PictureDownloader startDownloader() {
        // The config and the themed puzzle handler are stored in fields so the tests can load the
        // flight and check puzzle availability through the same objects the downloader uses.
        User user = User.loadGame(context);
        config = new PlexiwordConfig(context);
        themedPuzzleHandler = new ThemedPuzzleHandler(context, user);
        themedPuzzleHandler.setConfig(config);
        PictureDownloader downloader = new PictureDownloader(context);
        downloader.setConfig(config);
        downloader.setUser(user);
        downloader.setThemedPuzzleHandler(themedPuzzleHandler);
        return downloader;
    }

    private File picture(String name) {
        // Downloaded pictures are expected under pictures/ in private storage, e.g.
        // pictures/space_rocket.jpg.
        return new File(new KaFileManager().getAvailableStorageDir(context, KaFileManager.FilePermission.Private), "pictures/" + name);
    }

    /** Runs the main looper, its clock moving on a second a turn, until condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 400 turns, which is 400 seconds of looper time and about 8 s of real sleep. The
        // condition is checked before each turn and once more by the assertion.
        for (int turn = 0; turn < 400 && !condition.getAsBoolean(); turn++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The real pause gives work running on other threads a chance to progress between
            // looper turns.
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void runFor(Duration duration) throws InterruptedException {
        // Only whole seconds count, so a Duration of 15.5 s runs 15 turns.
        for (long s = 0; s < duration.getSeconds(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    @Test
    public void thePicturesOfTheFlightsNewThemeAreDownloadedAndItsPuzzlesBecomePlayable() throws Exception {
        standIn = folder.start();
        startDownloader();
        config.loadFromServer();
        // Waits until the flight's space theme has arrived. Until its pictures are on disk, puzzle
        // 9 is not playable.
        runUntil(() -> config.getThemes() != null && config.getThemes().has("space"));
        assertFalse(themedPuzzleHandler.getPuzzleManager().isPuzzleAvailable("9"));

        // The space theme needs two pictures, rocket and moon, so two success events mark the end
        // of the downloads.
        runUntil(() -> succeeded.get() == 2);

        assertTrue(picture("space_rocket.jpg").isFile() && picture("space_moon.jpg").isFile());
        // Puzzles 9 and 10 are polled rather than checked once, since they only become available
        // after their pictures exist.
        runUntil(() -> themedPuzzleHandler.getPuzzleManager().isPuzzleAvailable("9")
                && themedPuzzleHandler.getPuzzleManager().isPuzzleAvailable("10"));
        assertEquals(0, failed.get());
    }

    @Test
    public void aPictureTheServerLacksIsRetriedLaterEachTimeAndItsCountIsKept() throws Exception {
        standIn = folder.start();
        // Removing the rocket picture from the server's data is what makes its download fail.
        new File(standIn.data, "pictures/space_rocket.jpg").delete();
        JSONObject flight = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                new File(standIn.data, "flights/com.alvolor.plexiwordandroid/live.json").toPath())));
        // space_rocket, which the server lacks, is the only picture to download
        flight.getJSONObject("data").getJSONArray("puzzles").remove(9);
        flight.getJSONObject("data").getJSONArray("pictures").remove(10);
        // Both the live and test files are rewritten so that release and debug builds get the same
        // flight.
        for (String type : new String[]{"live", "test"})
            standIn.write("flights/com.alvolor.plexiwordandroid/" + type + ".json", flight.toString());
        startDownloader();
        config.loadFromServer();

        // a client error doubles picsFailedDownloadInterval (10 s) once more on each failure

        runUntil(() -> failed.get() == 1);
        // Worked timing: after one failure the wait is 20 s, so 15 s bring no new request. The
        // answered count taken here is the baseline for that check.
        int asked = standIn.server.requestsAnswered();
        runFor(Duration.ofSeconds(15));
        assertEquals(asked, standIn.server.requestsAnswered());
        runUntil(() -> failed.get() == 2);
        // After two failures the wait is 40 s, so 35 s bring no request and the count stays at the
        // single retry, asked + 1.
        runFor(Duration.ofSeconds(35));
        assertEquals(asked + 1, standIn.server.requestsAnswered());
        runUntil(() -> failed.get() == 3);

        // the count per picture URL is kept for the next start
        Object counts = com.alvolor.sharedlibs.KaObjectSerializer.getSharedInstance().deserialize(context, "PictureDownloaderUrlCounts.sav");
        // Three failures give a stored count of 3 under the picture's zip URL, read back from
        // PictureDownloaderUrlCounts.sav.
        assertEquals(3, ((java.util.Map<?, ?>) counts).get("https://www.servers.example/pictures/space_rocket.zip"));
    }

    @Test
    public void withTheServerStoppedADownloadFailsAndIsRetriedAfterTheBaseInterval() throws Exception {
        standIn = folder.start();
        startDownloader();
        // Stopping the server as soon as the config updates lets the flight arrive but leaves
        // every picture request without a server.
        config.addListener(PlexiwordConfig.EVENT_CONFIG_UPDATED, event -> standIn.server.stop());
        config.loadFromServer();

        runUntil(() -> failed.get() == 1);
        // A second failure shows the download is tried again with the server still stopped.
        // Neither a success event nor a file may follow.
        runUntil(() -> failed.get() == 2);

        assertEquals(0, succeeded.get());
        assertFalse(picture("space_rocket.jpg").exists());
    }
}
