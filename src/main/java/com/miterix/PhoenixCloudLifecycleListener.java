/*
 * Forwards lifecycle callbacks to the analytics core: an activity pause goes straight to the
 * session manager, while process stop and resume are queued on the Phoenix thread as background
 * and foreground calls.
 */
package com.miterix;

import java.util.Objects;

class PhoenixCloudLifecycleListener implements PhoenixLifecycleObserver.LifecycleCallbacks {
    final PhoenixCloud.Builder builder;

    @Override
    public void activityPaused() {
        SessionMan sesh = SessionMan.getInstance();
        sesh.onActivityPause();
    }

    PhoenixCloudLifecycleListener(PhoenixCloud.Builder builder) {
        this.builder = builder;
    }

    private static void resumeCloud(PhoenixCloud phoenixCloud) {
        phoenixCloud.onForeground();
    }

    private static void pauseCloud() {
        PhoenixCloud.onBackground();
    }

    @Override
    public void stopped() {
        PhoenixThread.execute(PhoenixCloudLifecycleListener::pauseCloud);
    }

    @Override
    public void resumed() {
        PhoenixCloud phoenixCloud = PhoenixCloud.getInstance();
        // A resume that arrives before the instance exists fails here, on the calling thread,
        // rather than inside the queued task.
        Objects.requireNonNull(phoenixCloud);
        PhoenixThread.execute(() -> resumeCloud(phoenixCloud));
    }
}
