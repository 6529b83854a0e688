/*
 * Checks TimerTask as a one-shot delay run on the main looper. The listener fires once when the
 * full delay has passed and never after cancel. Starting again before it fires restarts the count
 * from that moment. Time moves only when the tests idle the main looper.
 */
package com.alvolor.sharedlibs.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimerTaskTest {
    private final AtomicInteger finished = new AtomicInteger();
    private final TimerTask.TimerTaskListener listener = finished::incrementAndGet;

    /**
     * Runs whatever main-looper work falls due within millis of shadow time.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firesOnceWhenTheDelayHasPassed() {
        new TimerTask().start(1000, listener);

        // At 999 ms nothing fires; 1 ms more fires it, and a further 5000 ms shows it does not
        // repeat.
        idle(999);
        assertEquals(0, finished.get());
        idle(1);
        idle(5000);
        assertEquals(1, finished.get());
    }

    @Test
    public void cancelStopsTheCountdown() {
        TimerTask timer = new TimerTask();
        timer.start(1000, listener);
        timer.cancel();

        idle(2000);
        assertEquals(0, finished.get());
    }

    @Test
    public void startingAgainRestartsTheCountdown() {
        TimerTask timer = new TimerTask();
        timer.start(1000, listener);
        idle(600);
        // Restarted at 600 ms, so the first deadline (1000 ms) passes at 1200 ms without firing,
        // and the new one is reached at 1600 ms after 400 ms more.
        timer.start(1000, listener);

        idle(600);
        assertEquals(0, finished.get());
        idle(400);
        assertEquals(1, finished.get());
    }
}
