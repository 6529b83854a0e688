/*
 * Turns a timestamp reply into a Long: the bytes are decoded with the platform default charset, a
 * server error found by ServerErrorBuilder is thrown as is, and otherwise the number is cut out of
 * the text.
 */
package com.alvolor.sharedlibs.servertimestamp;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.core.ServerResponseParser;
import com.alvolor.sharedlibs.utils.ServerErrorBuilder;

public class ServerTimestampResponseParser extends ServerResponseParser<Long> {
    @Override
    @NonNull
    public Long getResponse() throws Throwable {
        final String response = new String(data);

        final com.alvolor.sharedlibs.core.Error error = new ServerErrorBuilder(response).build();
        if (error != null)
            throw error;

        final long timestamp = parseTimestamp(response);

        return new Long(timestamp);
    }

    public ServerTimestampResponseParser(@NonNull byte[] data) {
        super(data);
    }

    @NonNull
    private Long parseTimestamp(@NonNull String data) throws Throwable {
        // The second ;;;-separated segment holds key=value, e.g. ok;;;unixstamp=42 yields 42; a
        // missing segment or a non-numeric value throws.
        String timestamp = data.split(";;;")[1];
        return Long.parseLong(timestamp.split("=")[1]);
    }
}
