/*
 * Response listener for postQueue: it marks its batch in flight when queued and, on the executor,
 * discards the batch on a 200 or restores it otherwise. A failure callback also applies the stored
 * failure policy. Both outcomes then restart the timer routine with the stored endpoints, which
 * replaces any running timer.
 */
package com.miterix;

import com.miterix.interfaces.ResponseListener;

import java.util.List;

import javax.annotation.Nullable;

class QueueResponseListener implements ResponseListener {

    final LogQueue queue;
    final List list;
    final EgressFailurePolicy policy;
    final EndPoints points;

    QueueResponseListener(LogQueue queue, List list, EndPoints points, EgressFailurePolicy policy) {
        this.queue = queue;
        this.list = list;
        this.policy = policy;
        this.points = points;
    }

    @Override
    public void onQueued() {
        queue.markQueued(list);
    }

    @Override
    public void onSuccess(int code, final @Nullable String rawResponse) {
        PhoenixThread.execute(() -> handleSuccess(code, list, points));
    }

    @Override
    public void onFailure(int code, @Nullable String rawResponse, Throwable error) {
        PhoenixThread.execute(() -> handleFailure(list, policy, points));
    }

    private void handleSuccess(final int code, final List toRemove, final EndPoints endPoints) {
        if (queue.handleResponseCode(code)) {
            queue.discardSent(toRemove);
        } else {
            queue.restoreToQueue(toRemove);
        }

        queue.postQueueRoutine(endPoints);
    }

    private void handleFailure(final List toRemove, final EgressFailurePolicy failurePolicy, final EndPoints endPoints) {
        queue.restoreToQueue(toRemove);
        // The batch is restored before the policy runs, so a disk write includes it and a release
        // drops it as well.
        queue.applyFailurePolicy(failurePolicy);
        queue.postQueueRoutine(endPoints);
    }
}
