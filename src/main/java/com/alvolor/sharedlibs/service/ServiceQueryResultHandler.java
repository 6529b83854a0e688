package com.alvolor.sharedlibs.service;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of a service query: the parsed result, or the error that ended it.
 *
 * @param <T> The type of the result
 */
public interface ServiceQueryResultHandler<T> {
    void onComplete(@NonNull QueryResult<T> result);

    void onError(@NonNull Throwable error);
}
