/*
 * Runs KaInterstitialAdRewardTimer on Robolectric's paused main looper, with Recorder counting
 * countdown starts and finishes and collecting status strings. setUp clears the shared EventCenter
 * and KaTimeStampManager, builds a timer with a supplier returning 90, registers its listeners and
 * sets display mode 2. knowServerTime reports a successful server time, and wait advances the
 * looper clock by whole seconds. The tests cover a countdown run to its end, the hours-and-minutes
 * format, offline behaviour, and a countdown started before any server time is known.
 */
package com.alvolor.sharedlibs.interstitialad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.networkutil.NetworkUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KaInterstitialAdRewardTimerTest {

    /** Records what the timer tells the interstitial manager. */
    private static class Recorder implements KaInterstitialAdRewardTimer.KaInterstitialAdRewardTimerListener {
        /**
         * Every status string, in the order the timer sent it.
         */
        final List<String> statuses = new ArrayList<>();
        int starts;
        int finishes;

        @Override public void onConnected() { }
        @Override public void onDisconnected() { }
        @Override public void onTimerStatusChange(String timerString) { statuses.add(timerString); }
        @Override public void onTimerCountdownStart() { starts++; }
        @Override public void onTimerFinish() { finishes++; }
        @Override public void onFetchServerTime() { }
    }

    private final Recorder recorder = new Recorder();
    private KaInterstitialAdRewardTimer timer;

    @Before
    public void setUp() {
        // Nulling the shared center and resetting the time manager keeps an earlier test's
        // listeners and server time out of this test.
        EventCenter.sharedInstance = null;
        KaTimeStampManager.getInstance().reset();
        timer = new KaInterstitialAdRewardTimer(RuntimeEnvironment.getApplication(), recorder, () -> 90);
        timer.registerListeners();
        timer.setTimerDisplayMode(2);
    }

    private static void knowServerTime() {
        // Reports a successful fetch with a fixed date, so the manager counts the server time as
        // known.
        KaTimeStampManager.getInstance().onRequestSucceed(true, new Date(1_700_000_000_000L));
    }

    private static void wait(int seconds) {
        // idleFor moves the paused looper's clock forward and runs each task that falls due; with
        // 0 it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theRewardIsAvailableWhenTheCountdownEnds() {
        knowServerTime();
        timer.start(90);
        // wait(0) runs the first posted tick, which shows 90 seconds as 1m 30s.
        wait(0);
        assertEquals(1, recorder.starts);
        assertEquals("1m 30s", recorder.statuses.get(0));

        // At 89 seconds the countdown has not finished, and one more second ends it, so the finish
        // falls at exactly 90 seconds.
        wait(89);
        assertEquals(0, recorder.finishes);
        wait(1);
        assertEquals(1, recorder.finishes);
    }

    @Test
    public void longCountdownsShowHoursAndMinutes() {
        knowServerTime();
        timer.start(3700);
        wait(0);
        // 3700 seconds is 1 h 1 m 40 s. Past an hour the seconds are dropped, and only this one
        // status is sent by wait(0).
        assertEquals(List.of("1h 1m"), recorder.statuses);
    }

    @Test
    public void offlineTheCountdownShowsNothingAndHasNoTimeLeft() {
        knowServerTime();
        // The disconnect comes before start, so no status is shown even after ten seconds.
        timer.onEvent(new Event(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED));
        timer.start(90);
        wait(10);
        assertTrue(recorder.statuses.isEmpty());

        timer.onEvent(new Event(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED));
        // While disconnected, the remaining time is expected to be null, not zero.
        assertNull(timer.getRemainingTimeMillis());
    }

    @Test
    public void withoutServerTimeTheCountdownWaitsForItAndThenRunsItsFullDuration() {
        timer.start(90);
        // The countdown counts as active, yet no start has been reported, because no server time
        // is known.
        assertTrue(timer.hasActiveCountDown());
        assertEquals(0, recorder.starts);

        // The server time's arrival resumes the waiting countdown.
        knowServerTime();
        assertEquals(1, recorder.starts);
        // The full 90 seconds run after the server time arrives, ending in one finish and at least
        // one status.
        wait(90);
        assertEquals(1, recorder.finishes);
        assertFalse(recorder.statuses.isEmpty());
    }
}
