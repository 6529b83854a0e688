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
        // A host given with its scheme (http://127.0.0.1:8765, a stand-in server) keeps it.
        Uri.Builder builder = Uri.parse(config.host.contains("://") ? config.host : "https://" + config.host)
                .buildUpon()
                .appendEncodedPath(config.path);

        for (QueryItem item : query.items) {
            builder.appendQueryParameter(item.name, item.value);
        }

        return builder.build();
    }
}
