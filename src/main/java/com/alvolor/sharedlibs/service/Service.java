/*
 * Base for one-shot HTTP queries: subclasses supply the path, the query items and a parser for the
 * response bytes, and execute() combines them through ServiceConfig and UriBuilder into a URI that
 * is POSTed. A busy flag allows one request per instance at a time, and the outcome goes to
 * resultHandler as onComplete or onError.
 */
package com.alvolor.sharedlibs.service;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.sharedlibs.networking.HttpResponse;
import com.alvolor.sharedlibs.networking.HttpResponseHandler;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;

/*
 * Base class for services executing a query in an abstract server
 */

public abstract class Service<T> {
    @NonNull
    protected abstract String getPath();

    @NonNull
    protected abstract ArrayList<QueryItem> getQueryItems();

    @NonNull
    protected abstract QueryResult<T> getResultFromData(@NonNull byte[] data) throws Throwable;

    @NonNull
    protected Query getQuery() {
        return new Query(getQueryItems());
    }

    @NonNull
    protected ServiceConfig getConfig() {
        // -Dplexiword.server (e.g. http://127.0.0.1:8765) moves the queries to a stand-in server
        return new ServiceConfig(System.getProperty("plexiword.server", "www.servers.example"), getPath());
    }

    // Member data
    private boolean busy = false;

    @Nullable
    public ServiceQueryResultHandler<T> resultHandler = null;

    public final boolean isBusy() {
        return busy;
    }

    protected void executeQuery(@NonNull Query query) {
        // A call made while a request is outstanding returns without sending anything or notifying
        // the handler.
        if (isBusy())
            return;

        busy = true;

        final ServiceConfig config = getConfig();
        final UriBuilder uriBuilder = new UriBuilder(config, query);
        final Uri uri = uriBuilder.build();

        // The handler is captured now, so replacing resultHandler later does not redirect this
        // request; if it is null the response is not parsed at all.
        final ServiceQueryResultHandler<T> callback = resultHandler;

        HttpRequest.post(uri, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpResponse response) {
                if (callback != null) {
                    try {
                        final QueryResult<T> result = getResultFromData(response.responseData);
                        callback.onComplete(result);
                    } catch (Throwable error) {
                        Log.printStackTrace(error);
                        callback.onError(error);
                    }
                }

                // Cleared only after the callback returns, so an execute() issued from inside
                // onComplete or onError is ignored.
                busy = false;
            }

            @Override
            public void onFailure(HttpResponse response, @NonNull Throwable error) {
                if (callback != null)
                    callback.onError(error);

                busy = false;
            }
        });
    }

    public final void execute() {
        executeQuery(getQuery());
    }
}
