/*
 * Format values for timestamp queries; toString returns the wire string, so UNIX is sent as
 * unixstamp.
 */
package com.alvolor.sharedlibs.servertimestamp;

import androidx.annotation.NonNull;

public enum ServerTimestampFormat {
    UNIX("unixstamp");

    @NonNull
    private final String value;

    private ServerTimestampFormat(@NonNull String value) {
        this.value = value;
    }

    @Override
    @NonNull
    public String toString() {
        return value;
    }
}
