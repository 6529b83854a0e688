package com.alvolor.sharedlibs.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot countdown: start calls the listener on the main thread once the delay has passed,
 * unless cancel comes first. Starting again replaces the countdown that is running.
 */
public class TimerTask {

    public interface TimerTaskListener {
        void onCountdownFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending = null;

    public void start(long delayMilliseconds, final TimerTaskListener listener) {
        cancel();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (pending != this)
                    return;
                pending = null;
                if (listener != null)
                    listener.onCountdownFinish();
            }
        };
        pending = runnable;
        handler.postDelayed(runnable, delayMilliseconds);
    }

    public void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
