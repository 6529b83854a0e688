/*
 * Infers whether the app as a whole has left or returned to the foreground from activity lifecycle
 * calls, and reports it to two listeners. When trackActivityPause brings resumeCount to zero,
 * startBackgroundTimer waits maxInvisibleTimeMilliseconds and then calls notifyEnterBackground. A
 * trackActivityStart inside that window cancels the wait, so moving between activities reports
 * nothing. Events from the EventCenter record their name as the background reason and mark the
 * next return as not from a true background, until resetStateTimer restores the defaults.
 */
package com.alvolor.sharedlibs;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.sharedlibs.utils.TimerTask;

import java.lang.ref.WeakReference;

public class KaAppStateTracker implements EventListener {
    public interface OnAppEnterBackgroundListener {
        void onAppEnterBackground(String reason);
    }

    public interface OnAppEnterForegroundListener {
        void onAppEnterForeground();
        void onAppEnterForegroundFromTrueBackground();
    }

    public static final String DEFAULT_BACKGROUND = "multitask";

    /**
     * Read each time the invisible timer starts, so a change takes effect from the next pause. At
     * the default of 1000, background is reported one second after the last activity pauses.
     */
    public long maxInvisibleTimeMilliseconds = 1000;
    public long timeToResetState = 5000;

    /**
     * Static, like activeActivityRef, so it is shared by every instance, unlike the counters
     * below. It follows the latest resume or pause call, not resumeCount.
     */
    private static boolean isActive;
    private OnAppEnterBackgroundListener backgroundListener = null;
    private OnAppEnterForegroundListener foregroundListener = null;
    private boolean inBackground = false;
    private int resumeCount = 0;
    private int createCount = 0;
    private int startCount = 0;
    private boolean fromTrueBackground = false;
    private String lastEventName = DEFAULT_BACKGROUND;
    private TimerTask invisibleTimer = new TimerTask();
    private TimerTask resetStateTimer = new TimerTask();
    private static WeakReference<Activity> activeActivityRef;
    private static KaAppStateTracker sharedInstance;

    public KaAppStateTracker() {
        // Each instance registers itself here. An instance built directly, rather than through
        // getSharedInstance, also receives these events and keeps its own state.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.notificationclicked", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.watched.ad", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.interstitialmanager.interstitialaddisplay", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.iap.purchaseinitiated", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.support.opened", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.offerwall.did.display", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.facebook.display", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.share.did.display", this);
    }

    /************************************************* Event Center Listener Overrides *************************************************/
    @Override
    public void onEvent(@NonNull Event event) {
        // Cancels a background report that is already counting down, so an event that arrives
        // within maxInvisibleTimeMilliseconds of the last pause suppresses that report.
        cancelInvisibleTimer();
        fromTrueBackground = false;

        lastEventName = event.getName();

        // Restarts the reset window on each event. Example: an event fires and the last pause
        // comes 2000 ms later. startBackgroundTimer cancels this timer, so the report 1000 ms
        // after the pause carries the event name, and the return skips
        // onAppEnterForegroundFromTrueBackground. Had the pause come after 5000 ms, the reason
        // would be DEFAULT_BACKGROUND.
        resetStateTimer.cancel();
        resetStateTimer.start(timeToResetState, new TimerTask.TimerTaskListener() {
            @Override
            public void onCountdownFinish() {
                fromTrueBackground = true;
                lastEventName = DEFAULT_BACKGROUND;
            }
        });
    }

    /************************************************* Internal *************************************************/
    private void onStarted() {
        cancelInvisibleTimer();

        // Only a start that follows a delivered background report notifies the foreground
        // listener; a start inside the invisible window only cancels the timer.
        if (inBackground) {
            notifyEnterForeground();
        }
    }

    private void startBackgroundTimer() {
        // Keeps lastEventName and fromTrueBackground as they were at the last pause, so they last
        // until the app returns.
        resetStateTimer.cancel();

        invisibleTimer.start(maxInvisibleTimeMilliseconds, new TimerTask.TimerTaskListener() {
            @Override
            public void onCountdownFinish() {
                notifyEnterBackground(lastEventName);
            }
        });
    }

    private void notifyEnterBackground(String reason) {
        inBackground = true;
        if (backgroundListener != null) {
            backgroundListener.onAppEnterBackground(reason);
        }
    }

    private void notifyEnterForeground() {
        inBackground = false;
        if (foregroundListener != null) {
            foregroundListener.onAppEnterForeground();

            if (fromTrueBackground) {
                foregroundListener.onAppEnterForegroundFromTrueBackground();
            }
        }

        // Restores the defaults after each return, so the next trip to the background counts as a
        // true one unless another event comes in first.
        lastEventName = DEFAULT_BACKGROUND;
        fromTrueBackground = true;
    }

    /************************************************* Listeners *************************************************/
    public void setOnAppEnterBackgroundListener(OnAppEnterBackgroundListener backgroundListener) {
        this.backgroundListener = backgroundListener;
    }

    public void setOnAppEnterForegroundListener(OnAppEnterForegroundListener foregroundListener) {
        this.foregroundListener = foregroundListener;
    }

    /************************************************* Activity Tracking *************************************************/
    public void trackActivityCreate() {
        createCount++;
    }

    public void trackActivityDestroy() {
        createCount--;
    }

    public void trackActivityStart() {
        startCount++;
        onStarted();
    }

    public void trackActivityStop() {
        startCount--;
    }

    public void trackActivityResume(Activity activity) {
        // Held weakly so the tracker does not keep the activity alive; getActiveActivity returns
        // null once the activity is collected.
        activeActivityRef = new WeakReference<>(activity);
        isActive = true;
        resumeCount++;
        // A resume cancels the effect of an earlier event on the foreground notification, but
        // lastEventName still stays as the reason.
        fromTrueBackground = true;
    }

    public void trackActivityPause() {
        isActive = false;
        resumeCount--;

        // During a handover the old activity pauses before the new one resumes, so the count
        // briefly reaches zero; the delay, together with the new activity's start, keeps that from
        // being reported.
        if (resumeCount == 0) {
            startBackgroundTimer();
        }
    }

    /************************************************* Timers *************************************************/
    private void cancelInvisibleTimer() {
        invisibleTimer.cancel();
    }

    /************************************************* Static Getters *************************************************/
    public static boolean isAppActive() {
        return isActive;
    }

    public static Activity getActiveActivity() {
        if (activeActivityRef != null) {
            return activeActivityRef.get();
        } else {
            return null;
        }
    }

    public static KaAppStateTracker getSharedInstance() {
        // Created on the first call, which also registers it with the EventCenter.
        if (sharedInstance == null) {
            sharedInstance = new KaAppStateTracker();
        }

        return sharedInstance;
    }
}
