package com.alvolor.sharedlibs.core;

import androidx.annotation.NonNull;

/**
 * An error reported by the server in a response body. The response parsers throw it, and
 * Service hands it to the query's onError.
 */
public class Error extends Exception {
    public Error(@NonNull String message) {
        super(message);
    }
}
