/*
 * Runs commands on one shared single-thread scheduled executor and records its worker thread, so
 * other code can test whether it is running on that thread. initialize() must run before
 * execute(); until then, commands are returned from without being run.
 */
package com.miterix;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PhoenixThread {

    private static ScheduledExecutorService executor;
    // Set by the thread factory each time the executor creates a worker, so it is null until the
    // first task starts a thread. The builder names workers from "fnx-%d", starting at fnx-0.
    private static Thread currentThread;

    public static void initialize() {
        if (executor != null) return;
        executor = createExecutorService();
    }

    public static void execute(final Runnable command) {
        if (executor == null) {
            new Exception();
            return;
        }
        executor.execute(command);
    }

    public static void execute(final Runnable runnable, final long delayInMillis) {
        if (executor == null) {
            new Exception();
            return;
        }
        executor.schedule(runnable, delayInMillis, TimeUnit.MILLISECONDS);
    }

    public static Thread getCurrentThread() {
        return currentThread;
    }

    public static boolean isCurrentThreadInExecutor() {
        // False on every thread while no worker exists, because Thread.currentThread() is never
        // null.
        return Thread.currentThread() == currentThread;
    }

    public static ScheduledExecutorService createExecutorService() {
        return Executors.newSingleThreadScheduledExecutor(
                new ThreadFactoryBuilder().setThreadFactory(new ThreadFactory() {
                    @Override
                    public Thread newThread(final Runnable runnable) {
                        currentThread = new Thread(runnable);
                        return currentThread;
                    }
                }).setNameFormat("fnx-%d").build());
    }
}
