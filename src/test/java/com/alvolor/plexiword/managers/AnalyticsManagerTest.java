package com.alvolor.plexiword.managers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.sharedlibs.sessionlogs.KaSessionLogs;
import com.miterix.PhoenixCloud;
import com.miterix.PhoenixThread;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    private static JSONObject network(String name, int enable) throws Exception {
        return new JSONObject().put("name", name).put("enable", enable)
                .put("configurationValue1", "release-key").put("configurationValue2", "");
    }

    /**
     * A device that already has the server's config, with these analytics networks, from an
     * earlier run of this version: the game's handler reads it from the cache when it starts.
     */
    private static void cachedConfigWithNetworks(int sessionLogs, int firebase, int phoenix) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject config = new JSONObject(new String(context.getAssets().open("json/PlexiwordConfig.json").readAllBytes(), StandardCharsets.UTF_8));
        config.put("analyticsNetworks", new JSONObject()
                .put("com.alvolor.kaSessionLogs", network("kaSessionLogs", sessionLogs))
                .put("com.alvolor.localytics", network("localytics", 0))
                .put("com.alvolor.tenjin", network("tenjin", 0))
                .put("com.alvolor.firebase", network("firebase", firebase))
                .put("com.alvolor.phoenix", network("phoenix", phoenix)));
        Files.write(new File(context.getFilesDir(), "configPlexiwordConfig.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        UserDefaults.putInt(context, "app_version_code", AppInfo.getVersionCode());
        UserDefaults.putBoolean(context, "shouldUseBinary", false);
    }

    /** What Phoenix's log queue holds once it is set up (in the background) and its thread has run. */
    static String phoenixQueue() throws Exception {
        Method getLogQueue = PhoenixCloud.class.getDeclaredMethod("getLogQueue");
        getLogQueue.setAccessible(true);
        long end = System.currentTimeMillis() + 20000;
        while (getLogQueue.invoke(null) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        CountDownLatch latch = new CountDownLatch(1);
        PhoenixThread.execute(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        Object queue = getLogQueue.invoke(null);
        Field pending = queue.getClass().getDeclaredField("pendingLogs");
        pending.setAccessible(true);
        return String.valueOf(pending.get(queue));
    }

    static String sessionLogsQueue() throws Exception {
        Field cached = KaSessionLogs.class.getDeclaredField("cachedRequests");
        cached.setAccessible(true);
        return String.valueOf(cached.get(KaSessionLogs.getSharedInstance(null)));
    }

    @Test
    public void theTutorialsEventsReachTheEnabledNetworksTheyAreLoggedTo() throws Exception {
        cachedConfigWithNetworks(1, 0, 1);
        AppHost host = new AppHost();
        host.start();

        // the start logged the tutorial's start to the session logs: queued for their server
        assertTrue(sessionLogsQueue().contains("event_name=tutorialstart"));

        host.tap("sb_slot_1");

        // the event goes to Phoenix and Firebase (disabled); the session logs are not among its networks
        assertTrue(phoenixQueue().contains("First_Tutorial_Button_Tapped"));
        assertFalse(sessionLogsQueue().toLowerCase().contains("first_tutorial_button_tapped"));
    }
}
