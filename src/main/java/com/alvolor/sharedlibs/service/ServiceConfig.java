package com.alvolor.sharedlibs.service;

import androidx.annotation.NonNull;

/**
 * Where a service sends its queries: the server host and the path of the script on it.
 */
public final class ServiceConfig {
    @NonNull
    public final String host;

    @NonNull
    public final String path;

    public ServiceConfig(@NonNull String host, @NonNull String path) {
        this.host = host;
        this.path = path;
    }
}
