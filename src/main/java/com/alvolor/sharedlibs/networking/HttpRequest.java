/*
 * Sends asynchronous POST requests with no body or extra headers, and turns the async HTTP
 * library's callbacks into calls on the program's own HttpResponseHandler.
 */
package com.alvolor.sharedlibs.networking;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public final class HttpRequest {
    public static void post(@NonNull String url,
                            @NonNull final HttpResponseHandler handler) {
        // A new client is built for each call; response headers are dropped, and only the status
        // code and raw body reach the handler, wrapped in an HttpResponse.
        createClient().post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HttpResponse response = new HttpResponse(statusCode, responseBody);
                handler.onFailure(response, error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HttpResponse response = new HttpResponse(statusCode, responseBody);
                handler.onSuccess(response);
            }
        });
    }

    public static void post(@NonNull Uri uri,
                         @NonNull HttpResponseHandler handler) {
        // Converts the Uri to its string form and then takes the same request path as the string
        // overload.
        post(uri.toString(), handler);
    }

    @NonNull
    private final static AsyncHttpClient createClient() {
        return new AsyncHttpClient();
    }
}
