package com.alvolor.sharedlibs.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.core.Error;

/**
 * Reads a platform server response body for an error code ("Error::0000003" and the others that
 * KaServerUtils.getErrorCode names).
 */
public final class ServerErrorBuilder {
    @NonNull
    private final String response;

    public ServerErrorBuilder(@NonNull String response) {
        this.response = response;
    }

    /**
     * @return The error that the body reports, or null when it reports none
     */
    @Nullable
    public Error build() {
        if (!response.contains("Error::"))
            return null;

        return new Error(response.trim());
    }
}
