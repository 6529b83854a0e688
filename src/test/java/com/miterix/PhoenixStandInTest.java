/*
 * Runs the PhoenixCloud send flow against a StandIn server started from the folder rule, with no
 * failed post in between. One logged event is queued along with a second entry. Both are sent when
 * sendLogsNow is called, and the queue is cleared. The server's stored sendRawDataBatch bodies are
 * then checked for the event name.
 */
package com.miterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kore.DeviceSpy;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoenixStandInTest {
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    @Test
    public void aLoggedEventIsSentToTheStandInInABatchAndCleared() throws Exception {
        // The server starts before the client is built.
        StandIn standIn = folder.start();
        PhoenixCloud.notifyPushPreference(PushDeliveryStyle.PUSH_DELIVERY_STYLE_DISABLED);
        PhoenixCloud.newBuilder().setupStaticEvents(true)
                .build(RuntimeEnvironment.getApplication(), "com.alvolor.plexiwordandroid", "standin-phoenix-key");
        LogQueueTest.drain();
        PhoenixCloud.onFocusChanged(true);
        PhoenixCloud.logEvent("level_won", Collections.singletonMap("level", 3));
        LogQueueTest.await(() -> DeviceSpy.GeoIP.getLastFetchedAt() > 0 && PhoenixCloud.getLogQueue() != null);
        LogQueue queue = PhoenixCloud.getLogQueue();
        assertEquals(2, queue.pendingLogs.size());

        PhoenixCloud.sendLogsNow();
        // An empty queue that is no longer sending means the post succeeded and the logs were
        // cleared.
        LogQueueTest.await(() -> queue.pendingLogs.isEmpty() && !queue.sendingBatch);

        // One stored body means a single batch carried both pending logs.
        List<String> stored = standIn.server.analyticsReceived("sendRawDataBatch");
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).contains("\"name\":\"level_won\""));
    }
}
