package com.alvolor.sharedlibs.core;

/**
 * A time manager using the server time
 */
public final class EagerServerTimeHandler {

    // *****************************************************************************************************************
    // region Private Members

    private static ServerTimeHandler timeHandler = new ServerTimeHandler();

    // endregion

    // *****************************************************************************************************************
    // region Methods

    /**
     * @return The current time based on the server timestamp, or -1 if the timestamp isn't known yet
     */
    public static final long currentTime() {
        return timeHandler.currentTime();
    }

    /**
     * @return The elapsed time from the value returned by the server
     */
    public static final long elapsedTime() {
        return timeHandler.elapsedTime();
    }

    /**
     * Starts the request on the one shared handler. Once a timestamp is held, later calls send no
     * request.
     */
    public static final void init() {
        timeHandler.start();
    }

    /**
     * Fetches again on resume, but only while no timestamp has arrived.
     */
    public static final void onResume() {
        timeHandler.onResume();
    }

    // endregion
}
