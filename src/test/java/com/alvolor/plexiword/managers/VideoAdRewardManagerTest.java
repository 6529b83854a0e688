/*
 * Checks when VideoAdRewardManager pays a reward to its listener; the listener appends each reward
 * Bundle to a list so the asserts can count them. setUp clears the static EventCenter instance and
 * UserDefaults' cached editor, so no state carries over from an earlier test's application. The
 * tests cover four cases: the reward callback pays only after an ad has started and only once; an
 * ad closed after enough watch time pays after the background store and a short delay; and a
 * reward left pending in preferences is paid after a crash only when the crash came long enough
 * after the ad started.
 */
package com.alvolor.plexiword.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.lib.UserDefaults;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoAdRewardManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Bundle> rewards = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The static instance is cleared so nothing registered in an earlier test can still be
        // reached through it.
        EventCenter.sharedInstance = null;
        // UserDefaults keeps the editor of the first context it saw; each test has a new one.
        Field editor = UserDefaults.class.getDeclaredField("cachedEditor");
        editor.setAccessible(true);
        // The field is static, so null is passed as the target.
        editor.set(null, null);
    }

    private VideoAdRewardManager newManager() {
        VideoAdRewardManager manager = new VideoAdRewardManager(context);
        manager.setListener(rewards::add);
        return manager;
    }

    /** The game's calls when a video ad is attempted and starts playing. */
    private static void startAd(VideoAdRewardManager manager) {
        // Attempt is called before start, the order the game uses when an ad plays.
        manager.onAttemptVideoAd();
        manager.onStartVideoAd(new Bundle());
    }

    /** A reward left pending by an ad that started at the given time in the last session. */
    private void leavePendingReward(long adStartTime) {
        // This writes the pending-reward cache in the form the manager reads on its next check:
        // the start time as a string. commit writes synchronously, so the value is there before
        // the manager is built.
        context.getSharedPreferences("plexiword_pref", 0).edit()
                .putString("videoAdRewardCache", "{\"time\":\"" + adStartTime + "\"}").commit();
    }

    private VideoAdRewardManager sessionAfterCrashAt(long crashTime) {
        VideoAdRewardManager manager = newManager();
        manager.setHasCrashedOnLastSession(true);
        // checkForPendingReward compares this crash time with the cached start time.
        manager.setLastCrashTime(crashTime);
        return manager;
    }

    @Test
    public void aStartedAdPaysOutOnceOnItsRewardCallback() {
        VideoAdRewardManager manager = newManager();
        manager.onVideoRewardSuccess();
        // Before any ad has started, the reward callback pays nothing.
        assertEquals(0, rewards.size());

        startAd(manager);
        manager.onVideoRewardSuccess();
        manager.onVideoRewardSuccess();
        // The second callback for the same ad is ignored, so only one reward is paid.
        assertEquals(1, rewards.size());
    }

    @Test
    public void anAdClosedAfterEnoughWatchTimeIsPaidShortlyAfterClosing() throws InterruptedException {
        VideoAdRewardManager manager = newManager();
        manager.setSecondsRequiredForReward(1);
        startAd(manager);
        // The ad needs 1 second of watch time, and the wait is 1.1 seconds of real time, so the
        // watch time is met.
        Thread.sleep(1100);
        manager.onCloseVideoAd();
        // Closing the ad doesn't pay at once.
        assertEquals(0, rewards.size());

        // UserDefaults stores on its own thread; the check after closing reads what it stored.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Idling every looper runs the thread UserDefaults stores on, so the later check finds
            // the stored value.
            shadowOf(looper).idle();
        }
        // The main looper is advanced by one second, which runs the delayed check after closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, rewards.size());
    }

    @Test
    public void afterACrashAnAdThatRanLongEnoughIsPaid() {
        leavePendingReward(1_000_000L);
        // The crash comes 25,000 after the ad's start, which is enough for a payout.
        sessionAfterCrashAt(1_025_000L).checkForPendingReward();
        assertEquals(1, rewards.size());
    }

    @Test
    public void afterACrashAnAdCutShortIsNotPaid() {
        leavePendingReward(1_000_000L);
        // With the same start, a crash 10,000 later is not enough, so the required time lies
        // between these two gaps.
        sessionAfterCrashAt(1_010_000L).checkForPendingReward();
        assertEquals(0, rewards.size());
    }
}
