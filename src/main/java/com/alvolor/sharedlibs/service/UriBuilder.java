package com.alvolor.sharedlibs.service;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Builds the request address of a query: https://host/path?name=value&..., the items in query
 * order and each value escaped.
 */
public final class UriBuilder {
    @NonNull
    private final ServiceConfig config;

    @NonNull
    private final Query query;

    public UriBuilder(@NonNull ServiceConfig config, @NonNull Query query) {
        this.config = config;
        this.query = query;
    }

    @NonNull
    public Uri build() {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .encodedAuthority(config.host)
                .appendEncodedPath(config.path);

        for (QueryItem item : query.items) {
            builder.appendQueryParameter(item.name, item.value);
        }

        return builder.build();
    }
}
