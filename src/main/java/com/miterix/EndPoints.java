/*
 * Sends JSON log payloads and a device verification request with OkHttp, adding the API key header
 * to each call. The constructor rebases every URL through a system property, and setKey must
 * supply the key that postRequest and sendDeviceVerification send as a header. executeRequest
 * picks the single-log or batch URL from a RequestHandler; sendLog and sendBatch then go through
 * send to postRequest. postRequest queues the call asynchronously and reports the outcome to a
 * ResponseListener. In debug mode, payloads are also handed to EndPointsTest.test to be parsed on
 * a separate thread.
 */
package com.miterix;

import androidx.annotation.NonNull;

import com.kore.Konsole;
import com.miterix.interfaces.ResponseListener;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EndPoints
{
    public String verifyAPI;
    public String postLog;
    public String postLogBatch;
    private String apiKey;
    private String deviceUrl;
    public int timeout;
    public final static MediaType JSON = MediaType.get("application/json");

    OkHttpClient httpClient;

    public static boolean isUriValid(String s) {
        try {
        URI uri = new URI(s);
        return true;
        } catch (URISyntaxException e) {
        return false;
        }
    }

    /**
     * A system property that, when set, replaces the scheme and host of the given URLs (e.g.
     * http://127.0.0.1:8080 for a stand-in server); the paths stay.
     */
    public static final String BASE_URL_PROPERTY = "plexiword.server";
    static final String DEFAULT_BASE_URL = "https://api.analytics-service.example";

    /**
     * A URL is rewritten only when the property is set and the URL starts with DEFAULT_BASE_URL.
     * For example, with the property set to B, DEFAULT_BASE_URL + "/logs" becomes B + "/logs".
     * Other URLs, and null, are returned unchanged.
     */
    static String rebase(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        return base == null || url == null || !url.startsWith(DEFAULT_BASE_URL) ? url : base + url.substring(DEFAULT_BASE_URL.length());
    }

    public EndPoints(String verifyAPI, String postLog, String postLogBatch, String deviceUrl)
    {
        this.verifyAPI = rebase(verifyAPI);
        this.postLog = rebase(postLog);
        this.postLogBatch = rebase(postLogBatch);
        this.deviceUrl = rebase(deviceUrl);
        httpClient = new OkHttpClient();
    }

    /**
     * onQueued fires before the call is enqueued, so it always comes before onSuccess or
     * onFailure, which OkHttp calls on its own thread.
     */
    Call postRequest(String url_string, String json, ResponseListener listener) throws IOException {
        RequestBody body = RequestBody.create(json, JSON);
        Request request = new Request.Builder()
                .url(url_string)
                .post(body)
                .addHeader("x-phoenix-cloud-api-key", apiKey)
                .build();

        Call c = httpClient.newCall(request);

        listener.onQueued();
        if (PhoenixCloud.isDebug()) {
            // The debug copy runs with a null listener, success true and no delay, so it only
            // parses and records the payload; the real request still goes out.
            EndPointsTest.test(url_string, json, null, true, 200, 0l);
        }
        c.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Code -1 marks a transport failure where no HTTP response exists.
                listener.onFailure(-1, null, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                // The body is read only in debug mode. The finally block closes the response on
                // both branches.
                if (PhoenixCloud.isDebug()) Konsole.debugResponse(response.code(), response.body().bytes(), null);
                // isSuccessful covers codes 200 to 299; any other code becomes a failure carrying
                // that code.
                if (response.isSuccessful())
                {
                    listener.onSuccess(response.code(), null);
                }
                else
                {
                    listener.onFailure(response.code(), null, new Exception());
                }
                } finally {
                    response.close();
                }
            }
        });
        return c;
    }

    public void executeRequest(RequestHandler src)
    {
        if (src.isBatch())
        {
            sendBatch(src.getData(), src.getListener());
        }
        else
        {
            sendLog(src.getData(), src.getListener());
        }
    }

    /**
     * A URL the URI parser rejects is set to null, so sendLog and sendBatch return null afterwards
     * instead of sending. Only verifyAPI, postLog and postLogBatch are checked here.
     */
    public void preValidateURIs()
    {
        if (!isUriValid(verifyAPI)) verifyAPI = null;
        if (!isUriValid(postLog)) postLog = null;
        if (!isUriValid(postLogBatch)) postLogBatch = null;
    }

    public Call send(@NonNull String url, @NonNull String data, @NonNull ResponseListener listener)
    {
        Konsole.debugLink(url, new StringEntity(data, ContentType.TEXT_PLAIN));
        // If building or queueing the request throws, the result is null and the listener gets no
        // callback after any onQueued it already received.
        try
        {
            Call call = postRequest(url, data, listener);
            return call;
        }
        catch (Exception e)
        {
            e.getMessage();
            return null;
        }
    }

    public Call sendBatch(@NonNull String data, @NonNull ResponseListener listener)
    {
        // Payloads shorter than 4 characters, such as "{}", are not sent: the method returns null
        // and the listener is never called.
        if (postLogBatch == null || data.length() < 4)
        {
            return null;
        }
        return send(postLogBatch, data, listener);
    }

    public Call sendLog(@NonNull String data, @NonNull ResponseListener listener)
    {
        if (postLog == null || data.length() < 4)
        {
            return null;
        }
        return send(postLog, data, listener);
    }

    Call sendDeviceVerification(String deviceUUID, long birth_date, ResponseListener listener)
    {
        // The body is built by string concatenation, so deviceUUID is inserted as is between
        // quotes, while birth_date is written as a bare number.
        RequestBody body = RequestBody.create("{\"device_uuid\":\"" + deviceUUID + "\",\"birth_date\":" + birth_date + "}", JSON);
        Request request = new Request.Builder()
                .url(deviceUrl)
                .post(body)
                .addHeader("x-phoenix-cloud-api-key", apiKey)
                .build();

        Call c = httpClient.newCall(request);

        listener.onQueued();
        c.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                listener.onFailure(-1, null, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                String response_string = null;
                try
                {
                    response_string = new String(response.body().bytes(), "UTF-8");
                }
                catch (Exception e) {}
                if (PhoenixCloud.isDebug()) Konsole.debugResponse(response.code(), response_string, null);
                // onSuccess is called for every HTTP response, including non-2xx codes. The body
                // is passed as a UTF-8 string, or null if it could not be read.
                listener.onSuccess(response.code(), response_string);
            }
        });
        return c;
    }

    /**
     * Sending requires a non-empty key plus at least one non-empty log URL, single or batch;
     * verifyAPI and deviceUrl are not considered.
     */
    public boolean canSend()
    {
        return this.apiKey != null && !this.apiKey.isEmpty()
                && ((this.postLog != null && !this.postLog.isEmpty()) || (this.postLogBatch != null && !this.postLogBatch.isEmpty()));
    }

    public RequestHandler createRequestHandler(String data, boolean isBatch)
    {
        return new RequestHandler(data, isBatch);
    }

    public void setKey(String key)
    {
        this.apiKey = key;
    }
}
