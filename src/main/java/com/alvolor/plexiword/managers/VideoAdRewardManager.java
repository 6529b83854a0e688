/*
 * Tracks a rewarded video ad across app pauses, resumes, force quits and crashes so the user still
 * gets the reward if they watched long enough. The caller calls onAttemptVideoAd, then
 * onStartVideoAd to persist the ad's bundle and reset the stored watch time. Pause events add
 * foreground time to a persisted total; closing the ad freezes that total and starts a short
 * timer. checkForPendingReward then picks one of three rules (after a crash, after a force quit,
 * or by watch time) and either passes the bundle to the listener or discards it.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.sharedlibs.utils.TimeUtil;

public class VideoAdRewardManager implements EventListener {

    private CountDownTimer closedAdTimer;
    private VideoAdRewardManagerListener listener;
    /**
     * Holds milliseconds despite the name: the default is 25000 ms, and the setter multiplies its
     * seconds argument by 1000.
     */
    private int secondsRequiredForReward = 25000;
    /**
     * Passed to CountDownTimer as both duration and interval, so the value is read as
     * milliseconds.
     */
    private int closedVideoAdTimeoutReward = 5;
    /**
     * The "time" stamp of the last rewarded bundle, so the same ad start is never rewarded twice
     * in one instance.
     */
    private long lastRewardedTime;
    private long lastCrashTime;
    private Bundle cachedBundle;
    /**
     * Boxed and set only by onAttemptVideoAd; onStartVideoAd unboxes it, so that call must come
     * first.
     */
    private Long attemptTime;
    private Context context;
    private long foregroundTime;
    private boolean crashedOnLastSession;
    private boolean checkingEnabled = true;

    public VideoAdRewardManager(@NonNull Context context) {
        this.context = context;

        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ON_RESUME", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ON_PAUSE", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ON_FORCE_QUIT", this);
    }

    // ----- PRIVATE METHODS -----
    private boolean isRewardValidAfterCrash(Bundle data) {
        // Zero means no crash time was supplied through setLastCrashTime, so the crash path cannot
        // prove enough watch time.
        if (lastCrashTime == 0) {
            return false;
        }

        long rewardTime = getTimeFromBundle("time", data);

        if (rewardTime == 0) {
            return false;
        }

        // The ad must have started before the crash; a later stamp cannot have been cut short by
        // it.
        if (rewardTime > lastCrashTime) {
            return false;
        }

        long timeBetweenAdWatchedAndCrash = TimeUtil.getSecondsBetweenTime(rewardTime, lastCrashTime);

        // TimeUtil's seconds are scaled to compare with the millisecond threshold: if it reports
        // 30, then 30000 >= 25000 and the reward stands.
        return timeBetweenAdWatchedAndCrash * 1000 >= secondsRequiredForReward;
    }

    private boolean isRewardValidAfterForceQuit(Bundle data) {
        // Written by onForceQuit; the elapsed time from ad start to the force quit counts as watch
        // time.
        long forceQuitTime = UserDefaults.getLong(context, "forceQuitTime");
        long rewardTime = getTimeFromBundle("time", data);

        if (rewardTime == 0) {
            return false;
        }

        long secondsBetweenRewardAndForceQuit = TimeUtil.getSecondsBetweenTime(rewardTime, forceQuitTime);
        return secondsBetweenRewardAndForceQuit * 1000 >= secondsRequiredForReward;
    }

    private boolean isRewardValidByWatchTime(Bundle data) {
        // Only a string-typed "time" passes here, unlike getTimeFromBundle, which also accepts a
        // Long; a missing or non-numeric value gives false.
        String dataTimeString = data.getString("time");

        Long dataTime = 0l;
        try {
            dataTime = Long.parseLong(dataTimeString);
        } catch (NumberFormatException f) {
            return false;
        }

        if (dataTime == 0) {
            return false;
        }

        long watchTime = UserDefaults.getLong(context, "totalWatchTime");

        if (watchTime <= 0) {
            return false;
        }

        // totalWatchTime is summed in milliseconds from currentTimeMillis, so it is compared
        // straight against the millisecond threshold.
        boolean isValidWatchTime = watchTime >= secondsRequiredForReward;

        return isValidWatchTime;
    }

    private Bundle getCachedBundle() {
        if (cachedBundle == null) {
            // Loaded lazily from storage the first time it is needed; deleteData sets it back to
            // null so the next call reloads.
            cachedBundle = UserDefaults.getBundle(context, "videoAdRewardCache");
        }

        return cachedBundle;
    }

    /**
     * Accepts the stamp either as a numeric string or as a Long, and returns 0 for anything else
     * or for a parse failure; callers treat 0 as "no valid time".
     */
    private long getTimeFromBundle(String key, Bundle data) {
        Object timeObject = data.get(key);
        if (timeObject instanceof String) {
            String timeString = (String)timeObject;
            Long time = 0l;
            try {
                time = Long.parseLong(timeString);
            } catch (NumberFormatException f) {
                return 0l;
            }

            return time;
        } else if (timeObject instanceof Long) {
            return (Long)timeObject;
        }
        return 0l;
    }

    private void accumulateWatchTime() {
        Bundle data = getCachedBundle();

        // Once the ad is marked closed, further pauses add nothing, so time spent after closing
        // never counts toward the reward.
        if (data != null && data.getBoolean("hasClosedVideoAd", false)) {
            return;
        }

        long watchTime = UserDefaults.getLong(context, "totalWatchTime");
        // Adds the time since the last resume, e.g. foreground at 1000 and pause at 13000 adds
        // 12000 ms to the stored total.
        long foregroundedTime = System.currentTimeMillis() - foregroundTime;
        long totalWatchTime =  watchTime + foregroundedTime;
        UserDefaults.putLong(context, "totalWatchTime", totalWatchTime);
    }

    // ----- PUBLIC METHODS -----
    public interface VideoAdRewardManagerListener {
        void onRewardUser(Bundle bundle);
    }

    public void checkForPendingReward() {
        if (!checkingEnabled) {
            return;
        }

        // Reads from storage rather than the cache, so a bundle left over from an earlier process
        // is still seen.
        Bundle data = UserDefaults.getBundle(context, "videoAdRewardCache");

        if (data == null) {
            return;
        }

        if (crashedOnLastSession) {
            // Cleared first so the crash rule applies only once; later checks fall through to the
            // force-quit or watch-time rules.
            crashedOnLastSession = false;

            if (isRewardValidAfterCrash(data)) {
                onVideoRewardSuccess();
            } else {
                // Crash and force-quit failures discard the pending ad. The watch-time branch
                // below keeps it, so a later check can still pay out.
                deleteData();
            }

        } else if (hasForceQuitTime()) {
            if (isRewardValidAfterForceQuit(data)) {
                onVideoRewardSuccess();
            } else {
                deleteData();
            }
        } else {
            if (isRewardValidByWatchTime(data)) {
                onVideoRewardSuccess();
            }
        }
    }

    public void deleteData() {
        UserDefaults.remove(context, "videoAdRewardCache");
        // The in-memory copy is cleared as well, or getCachedBundle would keep returning the
        // deleted bundle.
        cachedBundle = null;
        UserDefaults.remove(context, "forceQuitTime");
    }

    public void onBackground() {

        if (getCachedBundle() != null) {
            accumulateWatchTime();
        }
    }

    public void onCloseVideoAd() {
        // Runs before the close flag is set, so the final foreground stretch is still counted
        // once.
        accumulateWatchTime();

        Bundle data = getCachedBundle();
        if (data == null) {
            return;
        }

        data.putBoolean("hasClosedVideoAd", true);
        // Persisted so the close flag survives a restart and accumulateWatchTime keeps skipping.
        UserDefaults.putBundle(context, "videoAdRewardCache", data);

        // After the timeout, the usual pending-reward check runs; onVideoRewardSuccess cancels
        // this timer if the reward arrives another way first.
        closedAdTimer = new CountDownTimer(closedVideoAdTimeoutReward, closedVideoAdTimeoutReward) {
            @Override
            public void onTick(long millisUntilFinished) {
                //Do nothing
            }

            @Override
            public void onFinish() {
                checkForPendingReward();
            }
        };
        closedAdTimer.start();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.event.APP_ON_RESUME")) {
            onForeground();
        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ON_PAUSE")) {
            onBackground();
        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ON_FORCE_QUIT")) {
            onForceQuit();
        }
    }

    public void onForceQuit() {
        // Only acts while an ad is pending; the stored quit time makes the next
        // checkForPendingReward use the force-quit rule.
        if (getCachedBundle() != null) {
            long forceQuitTime = System.currentTimeMillis();
            UserDefaults.putLong(context, "forceQuitTime", forceQuitTime);

            if (!isRewardValidAfterForceQuit(getCachedBundle())) {
                deleteData();
            }
        }
    }

    public void onForeground() {
        if (getCachedBundle() != null) {
            // Marks the start of a foreground stretch that the next pause will add to the total
            // watch time.
            foregroundTime = System.currentTimeMillis();
        }
    }

    public void onStartVideoAd(@NonNull Bundle bundle) {
        // The attempt time becomes the bundle's stamp, which drives the dedup in
        // onVideoRewardSuccess and the crash and force-quit rules.
        bundle.putLong("time", attemptTime);

        foregroundTime = attemptTime;
        cachedBundle = bundle;
        // Resets the stored total so watch time from a previous ad does not carry over.
        UserDefaults.putLong(context, "totalWatchTime", 0);
        UserDefaults.putBundle(context, "videoAdRewardCache", bundle);
    }

    public void onVideoRewardSuccess() {
        if (closedAdTimer != null) {
            closedAdTimer.cancel();
        }

        Bundle bundle = getCachedBundle();

        // With checking off, the listener gets the cached bundle (null if none) without the time
        // or dedup checks; a listener must already be set.
        if (!checkingEnabled) {
            listener.onRewardUser(bundle);
            deleteData();
            return;
        }

        if (bundle != null) {
            long rewardTime = getTimeFromBundle("time", bundle);

            // A missing stamp or one equal to the last rewarded stamp does nothing, so a second
            // success call for the same ad pays nothing.
            if (rewardTime > 0 && lastRewardedTime != rewardTime) {
                lastRewardedTime = rewardTime;
                listener.onRewardUser(bundle);
                deleteData();
            }
        }
    }

    private boolean hasForceQuitTime() {
        return UserDefaults.getLong(context, "forceQuitTime") > 0;
    }

    public void onAttemptVideoAd() {
        attemptTime = System.currentTimeMillis();
    }

    public void setCheckingEnabled(boolean checkingEnabled) {
        this.checkingEnabled = checkingEnabled;
    }

    public void setClosedVideoAdTimeoutReward(int closeVideoAdTimeoutReward) {
        // Negative values are ignored and the previous timeout stays.
        if (closeVideoAdTimeoutReward < 0) {
            return;
        }
        this.closedVideoAdTimeoutReward = closeVideoAdTimeoutReward;
    }

    public void setHasCrashedOnLastSession(boolean crashedOnLastSession) {
        this.crashedOnLastSession = crashedOnLastSession;
    }

    public void setLastCrashTime(long lastCrashTime) {
        this.lastCrashTime = lastCrashTime;
    }

    public void setListener(@NonNull VideoAdRewardManagerListener listener) {
        this.listener = listener;
    }

    public void setSecondsRequiredForReward(int secondsRequiredForReward) {
        // Negative values are ignored; otherwise the seconds are stored as milliseconds, e.g. 30
        // becomes 30000.
        if (secondsRequiredForReward < 0) {
            return;
        }

        this.secondsRequiredForReward = secondsRequiredForReward * 1000;
    }
}
