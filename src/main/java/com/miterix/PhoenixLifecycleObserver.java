/*
 * Observes the whole process through ProcessLifecycleOwner and each activity through Application
 * callbacks, and forwards process resume, process stop and activity pause to one static listener.
 * A process resume or stop that arrives before a listener is set is kept as a pending flag, and
 * triggerPendingStates replays it once the listener exists. The registered flag lets other code
 * tell whether this observer, rather than manual focus calls, is driving foreground and background
 * handling.
 */
package com.miterix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

public class PhoenixLifecycleObserver implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * One shared instance serves as both the process observer and the activity callback, and the
     * private constructor keeps it the only one.
     */
    private static PhoenixLifecycleObserver instance = new PhoenixLifecycleObserver();
    private static LifecycleCallbacks listener;
    private static boolean resumePending;
    private static boolean stopPending;
    private static boolean registered = false;

    public static void register(Application application) {
        registered = true;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(instance);
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static void triggerPendingStates() {
        if (listener == null) {
            return;
        }
        // Resume is replayed before stop, so when both were missed the stop is delivered last.
        if (resumePending) {
            resumePending = false;
            listener.resumed();
        }
        if (stopPending) {
            stopPending = false;
            listener.stopped();
        }
    }

    /**
     * Only the process observer is removed here; the activity callbacks stay registered, so
     * onActivityPaused still forwards while a listener is set.
     */
    public static void unregister() {
        registered = false;
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(instance);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Unlike resume and stop, an activity pause seen before a listener exists is dropped
        // rather than kept pending.
        if (listener == null) {
            return;
        }
        listener.activityPaused();
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        if (listener == null) {
            // Only one pending resume is kept, so repeated resumes before a listener exists
            // collapse into a single replay.
            resumePending = true;
            return;
        }
        listener.resumed();
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        if (listener == null) {
            stopPending = true;
            return;
        }
        listener.stopped();
    }

    private PhoenixLifecycleObserver() {
    }

    public static boolean isRegistered() {
        return registered;
    }

    public static void setListener(LifecycleCallbacks listener1) {
        listener = listener1;
    }

    /**
     * For decoupling from this class
     */
    interface LifecycleCallbacks {
        void activityPaused();

        void stopped();

        void resumed();
    }
}
