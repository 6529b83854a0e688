/*
 * Buffers event maps in memory, sends them to endpoints in batches, and moves them to and from
 * disk. Events enter through receive or receiveBatch, which reject repeated uuids and append to
 * pendingLogs; reaching batchSize expedites posting. A timer task or postQueueNow takes the first
 * batchSize entries, and the response listener first moves them from pendingLogs to inFlightLogs,
 * then discards them on a 200 code or puts them back at the head of the queue. Most queue changes
 * are routed onto the PhoenixThread executor, and in debug builds the batch methods throw when
 * called from another thread. Files written by blitToDisk are read back on a separate executor and
 * fed through receiveBatch.
 */
package com.miterix;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.kore.DeviceSpy;
import com.kore.FileSystem;
import com.kore.FileSystemAsync;
import com.kore.GsonUtility;
import com.kore.Konsole;
import com.kore.KoreHashMap;
import com.kore.networkutil.NetworkUtil;
import com.miterix.interfaces.ResponseListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.annotation.Nullable;

import okhttp3.Call;

import org.json.JSONObject;

/**
 *
 * Manages the continuous storage and disk flushing of events
 *
 */

public class LogQueue {

    /**
     * Call from the last postQueue attempt; its state decides whether startPostingQueue and
     * expeditePostingQueue start a new routine, and stopPostingQueue cancels it.
     */
    private Call activeCall;
    /**
     * Only one timer is kept: postQueueRoutine cancels the previous one before replacing it, and
     * stopPostRoutine cancels and nulls it.
     */
    private Timer postTimer;
    /**
     * Non-null while a disk load is scheduled or running; a completion listener nulls it so that
     * startLoadingFromDisk can schedule again.
     */
    private ListenableFuture<Boolean> loadFuture;
    private StringBuilder scratchBuilder;

    /**
     * Logs waiting to be posted
     */
    List<KoreHashMap<String, Object>> pendingLogs = new PhoenixList<KoreHashMap<String, Object>>();

    /**
     * Logs handed to a request that has not completed yet
     */
    private List<KoreHashMap<String, Object>> inFlightLogs = new PhoenixList<KoreHashMap<String, Object>>();

    /**
     * Directory for batch files: each flush writes one file named by the current time in
     * milliseconds, and loadFromDisk reads every file in it.
     */
    private String storageDir;
    /**
     * Timer period in milliseconds; a change takes effect only at the next postQueueRoutine,
     * because a running timer keeps its period.
     */
    private long postInterval;
    /**
     * Maximum events per request, and the pending count that triggers expeditePostingQueue; values
     * below 1 disable that trigger.
     */
    int batchSize;

    /**
     * UUIDs already accepted, used to reject duplicates
     */
    private HashSet<Object> seenUuids = new HashSet<Object>();

    /**
     * Guards {@link #loadFuture}
     */
    private static final Object lock = new Object();
    /**
     * Set when a listener reports its batch queued and reset when the batch is discarded or
     * restored; while it is true, neither postQueue nor the scheduled task takes another batch.
     */
    boolean sendingBatch = false;
    /**
     * Set from outside through setCanSendFreely; while it is false, both posting paths return
     * before taking a batch.
     */
    boolean canSendFreely = false;

    /**
     * interval is the timer period in milliseconds and size the batch size; no timer or disk load
     * starts here, so postQueueRoutine and startLoadingFromDisk must be called separately.
     */
    public LogQueue(@NonNull final String storage, final long interval, final int size) {
        storageDir = storage;
        scratchBuilder = new StringBuilder();
        batchSize = size;
        postInterval = interval;
    }

    public void setPostInterval(long interval) {
        postInterval = interval;
    }

    public void setCanSendFreely(boolean b) {
        canSendFreely = b;
    }


    /**
     * The scheduled post task skips its run while this is true. lock is static, so this check
     * serialises with every LogQueue instance, not just this one.
     */
    final boolean isLoading() {
        synchronized (lock) {
            return loadFuture != null && !loadFuture.isDone();
        }
    }

    final boolean isGeoFetchPending() {
        /*
        If the GeoIP has never been fetched and the fetch started less than
        30 seconds ago, hold off on postings
         */

        if(DeviceSpy.GeoIP.getLastFetchedAt() == 0) {
            // With no completed fetch, a fetch started 12000 ms ago gives 12000 < 30000, so
            // posting waits; at 31000 ms it proceeds. Because of Math.abs, a start time up to 30 s
            // in the future also counts as pending.
            return Math.abs(System.currentTimeMillis() - DeviceSpy.GeoIP.getStartedFetchAt()) < 30 * 1000;
        }

        return false;
    }

    private KoreHashMap<String, Object> toMap(@NonNull String json) throws Exception {
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a KoreHashMap
        // and not a plain map.
        Type type = new TypeToken<KoreHashMap<String, Object>>() {
        }.getType();
        return GsonUtility.gson.fromJson(json, type);
    }

    private KoreHashMap<String, Object> jsonToMap(JSONObject json) throws Exception {
        Type type = new TypeToken<KoreHashMap<String, Object>>() {}.getType();
        // String.valueOf turns the JSONObject into its text form, which Gson then parses again.
        return GsonUtility.gson.fromJson(String.valueOf(json), type);
    }

    private void enqueue(KoreHashMap<String, Object> event) {
        // The event is added before the size check, so it counts itself: with batchSize 50, the
        // 50th event triggers expeditePostingQueue, which acts only if the last call has executed.
        pendingLogs.add(event);

        if (batchSize >= 1 && pendingLogs.size() >= batchSize){
            expeditePostingQueue();
        }
    }

    /**
     * Returns null for an empty payload; otherwise returns a new list of the first min(size,
     * payload.size()) entries in order, without removing them. For example, 7 pending with size 5
     * gives entries 0 to 4, and size 10 gives all 7. Removal happens later in markQueued.
     */
    final List<KoreHashMap<String, Object>> takeBatch(@NonNull final List<KoreHashMap<String, Object>> payload, final int size) {

        assertExecutorThread();

        if (payload.size() < 1) {
            return null;
        }

        int take = size;

        if (take > payload.size()) {
            take = payload.size();
        }

        List<KoreHashMap<String, Object>> batch = new ArrayList<>();
        for (int i = 0; i < take; i++) {
            batch.add(payload.get(i));
        }

        return batch;
    }

    /**
     * Called from a listener's onQueued. The same map objects move from pendingLogs to
     * inFlightLogs, and removeAll matches them by equals.
     */
    final void markQueued(List<KoreHashMap<String, Object>> payloads) {
        assertExecutorThread();

        sendingBatch = true;

        pendingLogs.removeAll(payloads);
        inFlightLogs.addAll(payloads);
    }

    /**
     * Follows a 200 response: the maps leave inFlightLogs and go back to InternalPools for reuse,
     * so no caller should keep using them afterwards.
     */
    final void discardSent(final List<KoreHashMap<String, Object>> sent) {

        assertExecutorThread();

        inFlightLogs.removeAll(sent);

        for (KoreHashMap<String, Object> map : sent) {
            InternalPools.returnMap(map);
        }

        sendingBatch = false;
    }

    final void restoreToQueue(final List<KoreHashMap<String, Object>> payload) {

        assertExecutorThread();

        // Inserting at index 0 keeps the failed batch ahead of events received in the meantime, so
        // the next takeBatch retries the same entries first.
        pendingLogs.addAll(0, payload);
        inFlightLogs.removeAll(payload);

        sendingBatch = false;
    }

    /**
     * Moves unsent payloads from the in-flight queue
     * back to the primary pending queue.
     */
    public void reclaimPendingLogs() {
        PhoenixThread.execute(this::recoverInFlight);
    }

    /**
     * When pendingLogs is empty, the two lists are swapped rather than copied, and inFlightLogs
     * becomes the old empty list; otherwise in-flight entries are appended after the pending ones.
     * sendingBatch is left as it was.
     */
    private void recoverInFlight() {

        if (inFlightLogs.size() == 0) {
            return;
        }

        if (pendingLogs.size() == 0) {
            List<KoreHashMap<String, Object>> temp = inFlightLogs;
            inFlightLogs = pendingLogs;
            pendingLogs = temp;
        } else {
            pendingLogs.addAll(inFlightLogs);
            inFlightLogs.clear();
        }
    }

    /**
     * The two flags combine: disk alone writes pending logs and keeps them; both together write
     * them, then clear them if the write succeeded; release alone drops pending, in-flight and the
     * uuid history; neither does nothing.
     */
    final void applyFailurePolicy(@NonNull final EgressFailurePolicy policy) {

        boolean vacate = policy.hasFlag(EgressFailurePolicy.FAILURE_POLICY_RELEASE_FROM_QUEUE);
        boolean persist = policy.hasFlag(EgressFailurePolicy.FAILURE_POLICY_BLIT_TO_DISK);

        if (persist) {
            blitToDisk(vacate);
        } else if (vacate) {
            drop();
        }
    }

    /**
     * Runs on the executor for postQueueNow and prepares a Looper if the thread lacks one. It
     * sends one batch: a single event through sendLog, or several wrapped under a data key through
     * sendBatch. The failure policy applies when no batch or no Call results.
     */
    private void postQueue(@NonNull final EndPoints endPoints, @NonNull final EgressFailurePolicy failurePolicy) {

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        if (!canSendFreely) {
            return;
        }
        if (sendingBatch) {
            return;
        }

        List<KoreHashMap<String, Object>> payload = takeBatch(pendingLogs, batchSize);

        ResponseListener listener = new QueueResponseListener(this, payload, endPoints, failurePolicy);

        // takeBatch returns null only for an empty pendingLogs, so the clear changes nothing here
        // and the failure policy still runs.
        if (payload == null) {
            pendingLogs.clear();
            Konsole.e("LogQueue", "post handle null", new Exception());
            applyFailurePolicy(failurePolicy);
            return;
        }

        // An empty batch comes from a batchSize below 1 while events are pending; this branch
        // clears all of them before applying the policy.
        if (payload.size() == 0) {
            pendingLogs.clear();
            Konsole.e("LogQueue", "post handle null", new Exception());
            applyFailurePolicy(failurePolicy);
            return;
        }

        // One event is posted bare; two or more go inside a pooled map as {"data": [...]}, the
        // same shape that receive unpacks back into separate events.
        if (payload.size() == 1) {

            String json = payload.get(0).serialize();
            activeCall = endPoints.sendLog(json, listener);

        } else {

            KoreHashMap<String, Object> batch = InternalPools.getMap();
            batch.put("data", payload);

            String json = batch.serialize();
            activeCall = endPoints.sendBatch(json, listener);

            // The pooled wrapper goes back to the pool once serialised, because the request is
            // given only the JSON string.
            InternalPools.returnMap(batch);
        }

        if (activeCall == null) {
            // With the disk flag set, pendingLogs is kept so that applyFailurePolicy can write it
            // to disk; otherwise it is cleared first.
            if (!failurePolicy.hasFlag(EgressFailurePolicy.FAILURE_POLICY_BLIT_TO_DISK)) {
                pendingLogs.clear();
            }
            Konsole.e("LogQueue", "post handle null", new Exception());
            applyFailurePolicy(failurePolicy);
        }
    }


    /**
     * Posts the pending logs right away on the Phoenix executor,
     * or applies the failure policy when posting is not possible
     */
    public void postQueueNow(@NonNull final EndPoints endPoints, @NonNull final EgressFailurePolicy failurePolicy) {

        if (pendingLogs.size() == 0) {
            return;
        }

        // These readiness checks run on the caller's thread; if any one fails, the failure policy
        // applies instead of a post.
        if (!PhoenixCloud.isReadyToUpload()
                || !endPoints.canSend()
                || Schema.hasBeaverIssue()
                || !NetworkUtil.isNetworkAvailable()
                || isGeoFetchPending()
        ) {
            applyFailurePolicy(failurePolicy);
            return;
        }

        // An earlier call that has not executed yet is cancelled, so the immediate post takes its
        // place.
        if (activeCall != null && !activeCall.isExecuted()) {
            activeCall.cancel();
        }

        PhoenixThread.execute(() -> postQueue(endPoints, failurePolicy));
    }

    /**
     * Starts the post routine unless a call is still pending
     */

    public void startPostingQueue(@NonNull final EndPoints endPoints) {

        Konsole.d("LogQueue", "startPostingQueue " + (activeCall == null || activeCall.isCanceled() || activeCall.isExecuted()));

        // A call that is null, cancelled or executed counts as finished; while one is still
        // waiting to execute, the existing routine is left alone.
        if (activeCall == null || activeCall.isCanceled() || activeCall.isExecuted()) {
            postQueueRoutine(endPoints);
        }
    }

    /**
     * Kills the post routine
     */

    public void stopPostRoutine() {
        // Cancelling the Timer stops future PostRoutineTask runs; a run already handed to
        // PhoenixThread still executes.
        if (postTimer != null) {
            postTimer.cancel();
            postTimer = null;
        }
    }

    public void stopPostingQueue() {

        Konsole.d("LogQueue", "stopPostingQueue " + (activeCall != null));

        // Only the Call is cancelled; the timer keeps running, and stopPostRoutine is the separate
        // switch for it.
        if (activeCall != null) {
            activeCall.cancel();
            activeCall = null;
        }
    }

    public void expeditePostingQueue() {
        Konsole.d("LogQueue", "expeditePostingQueue " + (activeCall != null && activeCall.isExecuted()));

        // Nothing happens while activeCall is null or not yet executed. The new timer's first run
        // still comes 5000 ms later, so this resets the schedule rather than posting at once.
        if (activeCall != null && activeCall.isExecuted()) {
            activeCall.cancel();
            postQueueRoutine(PhoenixCloud.getEndpoints());
        }
    }

    /**
     * Starts a delayed async routine that will monitor the pending logs, or growing in-flight logs.
     */
    public void postQueueRoutine(@NonNull final EndPoints endPoints) {

        if (!PhoenixCloud.isReadyToUpload()) {
            return;
        }

        if (!endPoints.canSend()) {
            return;
        }

        if (Schema.hasBeaverIssue()) {
            return;
        }

        // Cancelling the previous timer keeps one PostRoutineTask schedule per queue.
        if (postTimer != null) {
            postTimer.cancel();
        }

        postTimer = new Timer();
        // The first run comes after 5000 ms, then every postInterval ms, measured from scheduled
        // start times; scheduleAtFixedRate throws if postInterval is 0 or less.
        postTimer.scheduleAtFixedRate(new PostRoutineTask(this, endPoints), 5000, postInterval);
    }

    /**
     * Feeds each entry of a batch into {@link #receive}, converting
     * strings, JSON objects and plain maps to event maps first
     */

    @SuppressWarnings("unchecked")
    public void receiveBatch(@Nullable Collection serializedBatch) {

        if (serializedBatch == null) {
            return;
        }

        KoreHashMap<String, Object> serializedEvent = null;

        // Locking the collection itself matches the lock that synchronized collection wrappers
        // use, which must be held while iterating over them.
        synchronized (serializedBatch) {

            for (Object event : serializedBatch) {

                // KoreHashMaps go straight to receive; strings and JSONObjects are parsed by Gson;
                // other Maps are copied into a pooled map; anything else is reported and skipped.
                // A failed parse passes null, which receive ignores.
                if (event instanceof KoreHashMap) {
                    receive((KoreHashMap<String, Object>) event);
                    continue;
                } else if (event instanceof String) {
                    try {
                        serializedEvent = toMap((String) event);
                    } catch (Exception e) {
                        PhoenixErrorChecker.onException("receiveBatch", "error converting string to map", e);
                        serializedEvent = null;
                    }
                } else if (event instanceof JSONObject) {
                    try {
                        serializedEvent = jsonToMap((JSONObject) event);
                    } catch (Exception e) {
                        PhoenixErrorChecker.onException("receiveBatch", "error converting json to map", e);
                        serializedEvent = null;
                    }
                }

                else if (event instanceof Map){

                    serializedEvent = InternalPools.getMap();
                    serializedEvent.putAll((Map) event);
                }

                else {
                    PhoenixErrorChecker.onException("receiveBatch", "type error:" + event, new Exception());
                    continue;
                }

                receive(serializedEvent);
            }
        }
    }

    public void remapBaseValue(String key, Object value) {

        // The update runs later on the executor, so it also covers events received before it runs.
        PhoenixThread.execute(() -> remapValue(key, value));
        Konsole.d("LogQueue", "remapBaseValue");
    }

    /**
     * Overwrites only keys that are already present; events without the key, and all in-flight
     * events, stay unchanged.
     */
    private void remapValue(String key, Object value) {

        synchronized (pendingLogs) {

            for (KoreHashMap<String, Object> event : pendingLogs) {
                if (event.containsKey(key)) {
                    event.put(key, value);
                }
            }
        }
    }

    /**
     * Runs on the caller's thread. birthDate is multiplied by 1000 before being passed to
     * PhoenixTime.isSameDay with the event's AT_MILLIS, so 1000000 becomes 1000000000. DEVICE_NEW
     * stores that result.
     */
    public void remapBirthDate(long birthDate) {

        for (KoreHashMap<String, Object> event : pendingLogs) {
            long atMillis = (long) event.get(Schema.Base.AT_MILLIS.getName());
            event.put(Schema.Base.BIRTH_DATE.getName(), birthDate);
            event.put(Schema.Base.DEVICE_NEW.getName(), PhoenixTime.isSameDay(birthDate * 1000, atMillis));
        }
    }

    /**
     * Validates the payload and uuid, and enqueues the
     * inbound {@link KoreHashMap} onto the logging path
     */
    @SuppressWarnings("unchecked")
    public void receive(@Nullable KoreHashMap<String, Object> event) {

        assertExecutorThread();

        if (event == null || event.isEmpty()) {
            return;
        }

        Object batch = event.get("data");

        // A map whose only key is data is treated as a batch wrapper, the shape postQueue sends,
        // and is unpacked through receiveBatch; a data value that is not a collection is reported
        // and dropped.
        if (event.size() == 1 && batch != null) {

            if (batch instanceof Collection) {
                receiveBatch((Collection) batch);
            } else {
                PhoenixErrorChecker.onException("receive", "error type:" + batch, new Exception());
            }
            return;
        }

        Object uuid = event.get("uuid");

        // dont allow duplicates to the queue

        if (uuid != null) {

            // Any uuid seen before is rejected. The set
            // is cleared only by clearQueues. Events without a uuid are always enqueued.
            if (!seenUuids.add(uuid)) {
                return;
            }
        }

        enqueue(event);
    }

    /**
     * Runs on the executor with the list read from one disk file.
     */
    private void receiveLoaded(ArrayList<Object> serializedBatch) {

        receiveBatch(serializedBatch);
    }

    /**
     * Clears pending, in-flight and the uuid history on the executor; with the history gone, uuids
     * seen earlier are accepted again.
     */
    public void drop() {

        PhoenixThread.execute(this::clearQueues);
    }

    public void blitToDisk(final boolean release) {

        PhoenixThread.execute(() -> writePendingToDisk(release));
    }

    /**
     * Writes all pending logs as one JSON file named by the current time in milliseconds, and a
     * successful write also stops any running disk load. release clears memory only after a
     * successful write or when nothing was pending; if the write throws, stopLoadingFromDisk is
     * skipped and release keeps the value it was given.
     */
    private void writePendingToDisk(boolean release) {

        Konsole.d("LogQueue", "blitToDisk " + release + " " + pendingLogs.size());

        if (pendingLogs.size() == 0) {
            cleanUp(release);
            return;
        }

        try {
            if (FileSystem.tryWriteJson(storageDir + "/" + System.currentTimeMillis(), pendingLogs)) {
                stopLoadingFromDisk();
            } else {
                // keep the logs in memory when the write did not succeed
                release = false;
            }
        } catch (Exception e) {
            // ignored, cleanUp below still applies
        }

        cleanUp(release);
    }

    /**
     * Stops the disk load and cancels the current call, but keeps the timer and the queued events.
     */
    public void onLowMemory() {

        stopLoadingFromDisk();
        stopPostingQueue();
        scratchBuilder.setLength(0);
    }

    public void startLoadingFromDisk() {

        Konsole.d("LogQueue", "startLoadingFromDisk " + loadFuture);

        // A non-null loadFuture means a load is already scheduled or running, so repeated calls do
        // not schedule another.
        if (loadFuture == null) {
            scheduleDiskLoad();
        }
    }

    public void stopLoadingFromDisk() {
        // Java monitors are reentrant, so isLoading and clearLoadFuture can take lock again inside
        // this block. cancel(true) may interrupt the reader, but batches it has already passed to
        // PhoenixThread are still received.
        synchronized (lock) {
            if(isLoading()) {
                loadFuture.cancel(true);
                clearLoadFuture();
            }
        }
    }

    /**
     * Unlike stopLoadingFromDisk, this clears loadFuture even after the load has finished, so the
     * next startLoadingFromDisk schedules a new load.
     */
    public void resetLoadFromDisk() {
        synchronized (lock) {
            if(isLoading()) {
                loadFuture.cancel(true);
            }
        }

        clearLoadFuture();
    }

    private void clearQueues() {
        Konsole.d("LogQueue", "drop");
        pendingLogs.clear();
        inFlightLogs.clear();
        seenUuids.clear();
    }

    private void clearLoadFuture() {
        synchronized (lock) {
            loadFuture = null;
        }
    }

    private void cleanUp(boolean clear) {
        if (clear) {
            Konsole.d("LogQueue", "cleanUp " + clear + " " + pendingLogs.size());
            pendingLogs.clear();
        }
    }

    private void assertExecutorThread() {

        // The check runs only when PhoenixCloud.isDebug is true; in other builds, calls from the
        // wrong thread are not detected.
        if (PhoenixCloud.isDebug()) {
            Konsole.d("LogQueue", "" + PhoenixThread.isCurrentThreadInExecutor());
            if (!PhoenixThread.isCurrentThreadInExecutor()) {
                throw new RuntimeException("receive running in thread : " + Thread.currentThread().getName());
            }
        }
    }

    private void scheduleDiskLoad() {

        if (PhoenixCloud.isLocalCollectionDisabled()) {
            return;
        }

        ListeningExecutorService es = FileSystemAsync.executorService;

        loadFuture = es.submit(this::loadFromDisk);
        // The listener runs on the same executor and nulls loadFuture when the load succeeds,
        // fails or is cancelled.
        loadFuture.addListener(new Runnable() {
            @Override
            public void run() {
                clearLoadFuture();
            }
        }, es);
    }

    /**
     * Parses each file as a JSON list, hands it to the PhoenixThread executor, then deletes the
     * file at once; a file that parses to null is deleted without being received. A read error is
     * logged and that file stays for a later load. If listing the directory fails, the method
     * returns false.
     */
    @SuppressWarnings("unchecked")
    private Boolean loadFromDisk() throws Exception {

        try {
            File[] files = FileSystem.getFiles(storageDir);

            Konsole.d("LogQueue", "LOAD FROM DISK ROUTINE : files:" + files.length);

            for (File file : files) {

                ArrayList<Object> serializedBatch;

                try {
                    serializedBatch = (ArrayList<Object>) FileSystem.tryReadJSON(file.getPath(), null);

                    if (serializedBatch == null) {

                        Konsole.d("LogQueue", "LOAD FROM DISK ROUTINE : NULL LIST");
                        file.delete();

                    } else {

                        PhoenixThread.execute(() -> receiveLoaded(serializedBatch));
                        file.delete();
                    }

                } catch (Exception e) {
                    Konsole.e("LogQueue", "load error : " + e.getMessage(), e);
                }
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Only 200 counts as sent, and it also notifies PhoenixCloud; any other code, including other
     * 2xx codes, sends the batch back to the head of the queue.
     */
    final boolean handleResponseCode(final int code) {

        switch (code) {
            case 200:
                PhoenixCloud.notifyLogsSent();
                return true;
            default:
                return false;
        }
    }
}
