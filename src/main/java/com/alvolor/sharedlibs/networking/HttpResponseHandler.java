package com.alvolor.sharedlibs.networking;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of an HttpRequest.
 */
public interface HttpResponseHandler {
    void onSuccess(@NonNull HttpResponse response);

    void onFailure(@NonNull HttpResponse response, @NonNull Throwable error);
}
