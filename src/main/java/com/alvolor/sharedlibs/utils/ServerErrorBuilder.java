package com.alvolor.sharedlibs.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.core.Error;

/**
 * Reads a server response body for the platform's error marker ("Error::<code>").
 */
public class ServerErrorBuilder {

    @NonNull
    private final String response;

    public ServerErrorBuilder(@NonNull String response) {
        this.response = response;
    }

    /**
     * The server's error named by its code, or null when the body carries none.
     */
    @Nullable
    public Error build() {
        if (!response.contains("Error::"))
            return null;

        KaServerUtils.KaPlatformErrorCode code = KaServerUtils.getErrorCode(response);
        return new Error(code.name() + ": " + response);
    }
}
