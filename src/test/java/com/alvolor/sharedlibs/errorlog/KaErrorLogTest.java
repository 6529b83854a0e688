/*
 * Plays a share with no storage through the whole app with AppHost and checks KaErrorLog. The
 * Sharing error is queued once and is absent from the cached logs. Its description begins with the
 * app version, and it is saved under QUEUED_FILENAME. The first AppHost start marks the tutorial
 * finished and saves the game, and the second start runs with that saved state.
 */
package com.alvolor.sharedlibs.errorlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.sharedlibs.KaObjectSerializer;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KaErrorLogTest {

    private static long count(List<HashMap<String, String>> logs, String error) {
        // Counts entries whose error field equals the given text; an entry without that field is
        // not counted, since equals(null) is false.
        return logs.stream().filter(log -> error.equals(log.get("error"))).count();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aShareWithoutStorageIsLoggedQueuedSavedAndKeptForRetryOnce() {
        // With the write permission granted, the share fails only on the absent storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new AppHost().start();
        GameHandler.getInstance().getUser().setHasFinishedTutorial(true);
        GameHandler.getInstance().getUser().saveGameState();
        AppHost host = new AppHost();
        host.start();

        // no storage mounted: no screenshot, the share logs an error
        host.tap("shareButton");
        host.settle(1500);
        // A second tap 1.5 seconds later still leaves a single Sharing error queued, as the count
        // below checks.
        host.tap("shareButton");
        // the error server is not reachable: the send fails and is retried after REQUEST_TIMEOUT
        host.settle(KaErrorLog.REQUEST_TIMEOUT + 1000);

        KaErrorLog errorLog = KaErrorLog.getSharedInstance();
        // After the failed send and its retry, the error is queued once and none is in the cached
        // logs.
        assertEquals(1, count(errorLog.queuedLogs, "Sharing error"));
        assertEquals(0, count(errorLog.cachedLogs, "Sharing error"));
        assertTrue(errorLog.queuedLogs.get(0).get("description").startsWith("app version: "));
        // The same queue is read back from disk through the shared serializer.
        List<HashMap<String, String>> saved = (List<HashMap<String, String>>)
                KaObjectSerializer.getSharedInstance().deserialize(RuntimeEnvironment.getApplication(), KaErrorLog.QUEUED_FILENAME);
        assertEquals(1, count(saved, "Sharing error"));
    }
}
