/*
 * A timer task that, on each tick, moves to the PhoenixThread executor and tries to send one batch
 * of the queue's pending logs. The tick is skipped while a disk load runs, local collection is
 * disabled, nothing is pending, the network is down, sending is gated off, a batch is already out,
 * or a geo fetch is pending. The endpoints build a request handler, and PostBatchListener moves
 * the entries between the queue's lists as the request progresses.
 */
package com.miterix;

import android.os.Looper;

import com.kore.Konsole;
import com.kore.KoreHashMap;
import com.kore.networkutil.NetworkUtil;

import java.util.List;
import java.util.TimerTask;

class PostRoutineTask extends TimerTask {

    final LogQueue queue;
    final EndPoints points;


    PostRoutineTask(LogQueue queue, EndPoints points) {
        this.queue = queue;
        this.points = points;
    }

    @Override
    public void run() {
        // The timer thread only hands off the work, so every queue read and write below happens on
        // the executor.
        PhoenixThread.execute(() -> sendScheduled(points));
    }

    private void sendScheduled(final EndPoints endPoints) {

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        if (queue.isLoading()) {
            return;
        }

        if(PhoenixCloud.isLocalCollectionDisabled()) {
            return;
        }

        if (queue.pendingLogs.size() == 0) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }

        if (!queue.canSendFreely) {
            return;
        }

        if (queue.sendingBatch) {
            return;
        }

        if (queue.isGeoFetchPending()) {
            return;
        }

        List<KoreHashMap<String, Object>> payload = queue.takeBatch(queue.pendingLogs, queue.batchSize);

        if (payload == null) {
            queue.pendingLogs.clear();
            Konsole.e("LogQueue", "post handle null", new Exception());
            return;
        }

        if (payload.size() == 0) {
            queue.pendingLogs.clear();
            Konsole.e("LogQueue", "post handle null", new Exception());
            return;
        }

        RequestHandler handler;

        // One event is sent bare with the flag false; two or more go as {"data": [...]} with the
        // flag true.
        if (payload.size() == 1) {

            String json = payload.get(0).serialize();
            handler = endPoints.createRequestHandler(json, false);

        } else {

            KoreHashMap<String, Object> batch = InternalPools.getMap();
            batch.put("data", payload);

            String json = batch.serialize();
            handler = endPoints.createRequestHandler(json, true);

            InternalPools.returnMap(batch);
        }

        // A null handler clears every pending event without applying a failure policy or writing
        // to disk.
        if (handler == null) {
            queue.pendingLogs.clear();
            Konsole.e("LogQueue", "post queue routine null post ", new Exception());
            return;
        }

        PostBatchListener listener = new PostBatchListener(this, payload);
        handler.setListener(listener);
        endPoints.executeRequest(handler);
    }
}
