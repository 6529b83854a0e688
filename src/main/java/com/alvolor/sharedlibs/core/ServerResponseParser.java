package com.alvolor.sharedlibs.core;

import androidx.annotation.NonNull;

/**
 * Base class for the parsers that turn a server response body into a result.
 *
 * @param <T> The type of the parsed response
 */
public abstract class ServerResponseParser<T> {
    @NonNull
    protected final byte[] data;

    public ServerResponseParser(@NonNull byte[] data) {
        this.data = data;
    }

    /**
     * @return The parsed response
     * @throws Throwable An Error sent by the server, or whatever parsing the body throws
     */
    @NonNull
    public abstract T getResponse() throws Throwable;
}
