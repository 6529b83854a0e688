/*
 * Runs PhoenixCloud against a local HttpServer whose first batch post is answered with 503 and
 * whose later posts succeed. The test builds the client with static events, logs one event and
 * sends twice. After the failed post the queue still holds both logs and nothing is stored. After
 * the retry the queue is empty and the stored body holds the event name and a type "s" entry.
 * EndPoints gets the server's base URL from the BASE_URL_PROPERTY system property, which tearDown
 * clears.
 */
package com.miterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import com.kore.DeviceSpy;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoenixCloudTest {
    private HttpServer server;
    /**
     * Counts batch posts with the right key; the first count decides the 503.
     */
    private final AtomicInteger batchPosts = new AtomicInteger();

    @After
    public void tearDown() {
        // Clears the property so later tests do not aim at a server that has been stopped.
        System.clearProperty(EndPoints.BASE_URL_PROPERTY);
        if (server != null) server.stop(0);
    }

    /** A loopback server: answers getBirthdate, fails the first batch post with 503, then takes posts. */
    private List<String> startServer() throws Exception {
        List<String> batches = new CopyOnWriteArrayList<>();
        // Port 0 picks a free port, read back from getAddress when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            String reply = "{}";
            if (path.equals("/analytics/getBirthdate")) {
                // The test waits for this birth_date value to show up as the client's birthday.
                reply = "{\"birth_date\":1600000000}";
            } else if (path.equals("/analytics/sendRawDataBatch")
                    && "key-1".equals(exchange.getRequestHeaders().getFirst("x-phoenix-cloud-api-key"))) {
                // The first counted post gets 503 and its body is not stored; each later one gets
                // 200 and is recorded.
                code = batchPosts.getAndIncrement() == 0 ? 503 : 200;
                if (code == 200) batches.add(body);
            } else {
                code = 404;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent as the response length, followed by the body.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(EndPoints.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return batches;
    }

    @Test
    public void loggedEventIsQueuedRetriedAfterAFailedPostThenSentAndCleared() throws Exception {
        List<String> batches = startServer();
        // Push delivery is turned off before the client is built.
        PhoenixCloud.notifyPushPreference(PushDeliveryStyle.PUSH_DELIVERY_STYLE_DISABLED);
        PhoenixCloud.newBuilder().setupStaticEvents(true)
                .build(RuntimeEnvironment.getApplication(), "app-1", "key-1");
        // Waits for the work the build posted to the Phoenix thread.
        LogQueueTest.drain();
        PhoenixCloud.onFocusChanged(true);
        PhoenixCloud.logEvent("level_won", Collections.singletonMap("level", 3));
        // The wait requires the GeoIP fetch to have run and the client's log queue to exist.
        LogQueueTest.await(() -> DeviceSpy.GeoIP.getLastFetchedAt() > 0 && PhoenixCloud.getLogQueue() != null);
        LogQueue queue = PhoenixCloud.getLogQueue();
        // Two logs are pending though the test logs one event; the sent body is later checked for
        // both the level_won name and a type "s" entry.
        assertEquals(2, queue.pendingLogs.size());
        // The birthday must come from the getBirthdate reply before sending starts.
        LogQueueTest.await(() -> PhoenixCloud.getBirthDay() == 1600000000L);

        PhoenixCloud.sendLogsNow();
        // Waits until the 503 post is counted and the queue has stopped sending; both logs are
        // back in the queue and nothing is stored.
        LogQueueTest.await(() -> batchPosts.get() == 1 && !queue.sendingBatch);
        assertEquals(2, queue.pendingLogs.size());
        assertTrue(batches.isEmpty());

        PhoenixCloud.sendLogsNow();
        // The retry gets 200, so the queue empties and exactly one body is stored.
        LogQueueTest.await(() -> queue.pendingLogs.isEmpty() && !queue.sendingBatch);
        assertEquals(1, batches.size());
        assertTrue(batches.get(0).contains("\"name\":\"level_won\""));
        assertTrue(batches.get(0).contains("\"type\":\"s\""));
    }
}
