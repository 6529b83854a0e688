package com.alvolor.helpchatter;

/**
 * Whether the chat screen is showing: a push for the chat then needs no notification.
 */
public class ActivityTracker {
    private static ActivityTracker instance;
    private int running;

    public static ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public void start() {
        running++;
    }

    public void stop() {
        if (running > 0) {
            running--;
        }
    }

    public boolean isRunning() {
        return running > 0;
    }
}
