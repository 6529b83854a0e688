package com.alvolor.sharedlibs.networking;

import androidx.annotation.Nullable;

/**
 * The status code and body of an HTTP response. With no answer from the server the status code is
 * 0 and the body null.
 */
public final class HttpResponse {
    public final int statusCode;

    @Nullable
    public final byte[] responseData;

    public HttpResponse(int statusCode, @Nullable byte[] responseData) {
        this.statusCode = statusCode;
        this.responseData = responseData;
    }
}
