package com.alvolor.sharedlibs.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A started background thread with a looper; doRunnable queues work on it in order.
 * getDefaultThread is one such thread shared by the whole app.
 */
public class KaHandlerThread extends HandlerThread {

    private static KaHandlerThread defaultThread;

    private final Handler handler;

    public KaHandlerThread(String name) {
        super(name);
        start();
        handler = new Handler(getLooper());
    }

    public static synchronized KaHandlerThread getDefaultThread() {
        if (defaultThread == null)
            defaultThread = new KaHandlerThread("KaDefaultHandlerThread");
        return defaultThread;
    }

    public void doRunnable(Runnable runnable) {
        handler.post(runnable);
    }
}
