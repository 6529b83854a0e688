package com.alvolor.sharedlibs.service;

import androidx.annotation.Nullable;

/**
 * What a service made of the server's response.
 *
 * @param <T> The type of the result
 */
public final class QueryResult<T> {
    @Nullable
    public T resultObject = null;
}
