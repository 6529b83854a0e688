/*
 * Receives the outcome of a request built by PostRoutineTask and moves its batch between the
 * queue's lists. onQueued marks the batch in flight directly. Success and failure callbacks move
 * to the PhoenixThread executor, where a 200 discards the batch and any other outcome returns it
 * to the head of pendingLogs. Unlike QueueResponseListener, it applies no failure policy and does
 * not restart the routine.
 */
package com.miterix;

import com.miterix.interfaces.ResponseListener;

import java.util.List;

import javax.annotation.Nullable;

class PostBatchListener implements ResponseListener {

    final LogQueue queue;
    final List list;


    PostBatchListener(PostRoutineTask task, List list) {
        this.queue = task.queue;
        this.list = list;
    }

    @Override
    public void onSuccess(int code, final @Nullable String rawResponse) {
        PhoenixThread.execute(() -> handleSuccess(code, list));
    }

    @Override
    public void onFailure(int code, @Nullable String rawResponse, Throwable error) {
        PhoenixThread.execute(() -> handleFailure(list));
    }

    private void handleSuccess(final int code, final List toRemove) {
        if (queue.handleResponseCode(code)) {
            queue.discardSent(toRemove);
        } else {
            queue.restoreToQueue(toRemove);
        }
    }

    private void handleFailure(final List toRemove) {
        queue.restoreToQueue(toRemove);
    }

    @Override
    public void onQueued() {
        queue.markQueued(list);
    }
}
