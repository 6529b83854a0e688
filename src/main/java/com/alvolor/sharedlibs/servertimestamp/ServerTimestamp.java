package com.alvolor.sharedlibs.servertimestamp;

/**
 * A timestamp as the server sent it, in the unit of its format.
 */
public final class ServerTimestamp {
    public final long value;

    public ServerTimestamp(long value) {
        this.value = value;
    }
}
