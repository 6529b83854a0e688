package com.alvolor.sharedlibs.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.servertimestamp.ServerTimestamp;
import com.alvolor.sharedlibs.servertimestamp.ServerTimestampService;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.TimeUtil;

/**
 * A time manager using the server time
 */
public final class ServerTimeHandler {

    // *****************************************************************************************************************
    // region Private Members

    @Nullable
    private ServerTimestamp serverTimestamp = null;

    private ServiceQueryResultHandler<ServerTimestamp> resultHandler = new ServiceQueryResultHandler<ServerTimestamp>() {
        @Override
        public void onComplete(@NonNull QueryResult<ServerTimestamp> result) {
            // Replaces any earlier timestamp. An error clears it, so currentTime reports -1 and
            // the next start fetches again.
            serverTimestamp = result.resultObject;
        }

        @Override
        public void onError(@NonNull Throwable error) {
            serverTimestamp = null;
        }
    };

    @NonNull
    private final ServerTimestampService timestampService = new ServerTimestampService();

    // endregion

    // *****************************************************************************************************************
    // region Lifecycle

    public ServerTimeHandler() {
        // The service reports back through this handler, so it must be attached before the first
        // execute.
        timestampService.resultHandler = resultHandler;
    }

    // endregion

    // *****************************************************************************************************************
    // region Methods

    /**
     * @return The current time based on the server timestamp, or -1 if the timestamp isn't known yet
     */
    public final long currentTime() {

        // Read into a local once so that a callback clearing the field between the check and the
        // addition cannot dereference null.
        ServerTimestamp timestamp = serverTimestamp;

        if (timestamp == null)
            return -1;

        // Server value plus local elapsed time, in whatever unit both share. For example, a value
        // of 1000 and an elapsed 250 give 1250.
        return timestamp.value + TimeUtil.elapsedTime();
    }

    /**
     * @return The elapsed time from the value returned by the server
     */
    public final long elapsedTime() {

        if (serverTimestamp == null)
            return -1;

        // While the timestamp is held, this is currentTime() less the server value, which is
        // TimeUtil.elapsedTime(). For example, 1250 - 1000 = 250.
        return TimeUtil.elapsedTime();
    }

    public final void start() {

        // After a timestamp is received, no further request is sent until an error clears it.
        if (serverTimestamp != null)
            return;

        timestampService.execute();
    }

    public final void onResume() {
        start();
    }

    // endregion
}
