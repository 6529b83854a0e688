/*
 * Exercises LogQueue from receipt to sending. It checks how received events, including a map that
 * wraps a "data" list, are queued, and how a batch is taken, marked as sending, and put back in
 * front on failure. It checks that a scheduled PostRoutineTask against a port with no listener
 * leaves the queue unchanged on every tick. It also checks that failure policies either write
 * pending logs to disk for the next queue to load or drop them. Work posted to PhoenixThread is
 * waited for through drain and await, which other tests in the package reuse.
 */
package com.miterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kore.FileSystem;
import com.kore.KoreHashMap;
import com.kore.networkutil.NetworkUtil;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import okhttp3.Call;
import okhttp3.EventListener;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogQueueTest {
    /**
     * A fresh folder per test, so no log files carry over between queues of different tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private String dir;

    @Before
    public void setUp() throws Exception {
        // Started before each test because drain posts to this thread and the tests wait for the
        // queue's work through it.
        PhoenixThread.initialize();
        dir = tmp.newFolder("logs").getPath();
    }

    /**
     * The fixed at_millis is a long, later checked to come back unchanged after a trip through
     * disk.
     */
    static KoreHashMap<String, Object> event(String uuid) {
        KoreHashMap<String, Object> e = new KoreHashMap<>();
        e.put("uuid", uuid);
        e.put("at_millis", 1700000000000L);
        return e;
    }

    /** Waits until the Phoenix thread has run everything posted before. */
    static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        PhoenixThread.execute(latch::countDown);
        // Fails the test after 5 seconds instead of hanging.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    /**
     * Polls every 20 ms for up to 20 seconds and fails with "timed out"; once the condition holds
     * it also drains, so work already posted to the thread has finished before the caller asserts.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        drain();
    }

    @Test
    public void batchTakesAtMostBatchSizeAndAFailedBatchGoesBackInFront() {
        // Batch size 2, so one batch cannot hold all three pending logs.
        LogQueue queue = new LogQueue(dir, 45000, 2);
        KoreHashMap<String, Object> wrapped = new KoreHashMap<>();
        wrapped.put("data", Arrays.asList(event("a"), event("b")));
        // The "data" list is unpacked into events a and b; then c arrives and a second a, yet only
        // 3 are pending, so the repeated uuid is not queued again.
        queue.receive(wrapped);
        queue.receive(event("c"));
        queue.receive(event("a"));
        assertEquals(3, queue.pendingLogs.size());

        // Traced: from a, b, c the front two, a and b, are taken.
        List<KoreHashMap<String, Object>> batch = queue.takeBatch(queue.pendingLogs, queue.batchSize);
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(batch.get(0).get("uuid"), batch.get(1).get("uuid")));
        // Marking the batch sets sendingBatch and leaves only c pending.
        queue.markQueued(batch);
        assertTrue(queue.sendingBatch);
        assertEquals(1, queue.pendingLogs.size());

        // On restore, a and b go back ahead of c (order a, b, c) and sendingBatch is cleared.
        queue.restoreToQueue(batch);
        assertFalse(queue.sendingBatch);
        assertEquals("a", queue.pendingLogs.get(0).get("uuid"));
        assertEquals("c", queue.pendingLogs.get(2).get("uuid"));
    }

    @Test
    public void scheduledPostToAnUnreachableServerKeepsTheBatchQueuedAndTheNextTickRetries() throws Exception {
        // Binds a free loopback port and closes it again, so the endpoints point at a port with no
        // listener.
        java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        String base = "http://127.0.0.1:" + socket.getLocalPort() + "/analytics/";
        socket.close();
        NetworkUtil.initialize(RuntimeEnvironment.getApplication());
        EndPoints endPoints = new EndPoints(base + "verifyApiKey", base + "sendRawData", base + "sendRawDataBatch", base + "getBirthdate");
        endPoints.setKey("key-1");
        AtomicInteger failedCalls = new AtomicInteger();
        // Counts failed calls so the test knows when each post attempt has ended.
        endPoints.httpClient = endPoints.httpClient.newBuilder().eventListener(new EventListener() {
            @Override
            public void callFailed(Call call, IOException e) {
                failedCalls.incrementAndGet();
            }
        }).build();
        LogQueue queue = new LogQueue(dir, 45000, 12);
        queue.receive(event("a"));
        queue.receive(event("b"));
        queue.setCanSendFreely(true);

        // Two ticks: after each post fails, both logs must be pending again in order and not
        // sending, so the first failure leaves the queue able to retry on the next tick.
        for (int tick = 1; tick <= 2; tick++) {
            new PostRoutineTask(queue, endPoints).run();
            int expected = tick;
            await(() -> failedCalls.get() == expected && endPoints.httpClient.dispatcher().runningCallsCount() == 0);
            assertFalse(queue.sendingBatch);
            assertEquals(Arrays.asList("a", "b"), Arrays.asList(queue.pendingLogs.get(0).get("uuid"), queue.pendingLogs.get(1).get("uuid")));
        }
    }

    @Test
    public void defaultPolicyKeepsLogsQueuedAndOnDiskForTheNextQueue() throws Exception {
        LogQueue queue = new LogQueue(dir, 45000, 12);
        queue.receive(event("a"));
        queue.receive(event("b"));
        // The default policy writes the pending logs; drain waits for that write on the Phoenix
        // thread.
        queue.applyFailurePolicy(EgressFailurePolicy.FAILURE_POLICY_DEFAULT);
        drain();
        assertEquals(2, queue.pendingLogs.size());
        // The logs stay pending in memory and are also saved as one file.
        assertEquals(1, FileSystem.getFiles(dir).length);

        LogQueue next = new LogQueue(dir, 45000, 12);
        // A second queue on the same folder loads the saved logs; once loading ends it holds both,
        // at_millis is intact and the file is gone.
        next.startLoadingFromDisk();
        await(() -> next.pendingLogs.size() == 2 && !next.isLoading());
        assertEquals(1700000000000L, next.pendingLogs.get(0).get("at_millis"));
        assertEquals(0, FileSystem.getFiles(dir).length);
    }

    @Test
    public void releasePolicyDropsLogsWithoutWriting() throws Exception {
        LogQueue queue = new LogQueue(dir, 45000, 12);
        queue.receive(event("a"));
        // The release policy empties the queue and writes nothing to the folder.
        queue.applyFailurePolicy(EgressFailurePolicy.FAILURE_POLICY_RELEASE_FROM_QUEUE);
        drain();
        assertEquals(0, queue.pendingLogs.size());
        assertEquals(0, new File(dir).list().length);
        queue.receive(event("a"));
        // A new event with the dropped uuid is queued, so dropping does not make it count as a
        // repeat.
        assertEquals(1, queue.pendingLogs.size());
    }
}
