/*
 * Turns each API call into a signed GET. The call method adds its fields to a fresh map from
 * userParams, callSigned adds a hash, and httpGet fetches the URL on a pool thread and posts the
 * result to the main thread. The only shared state is connected, which worker threads write after
 * each API request and isConnected reads.
 */
package com.alvolor.helpchatter;

import android.os.Handler;
import android.os.Looper;

import com.alvolor.helpchatter.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The chat server's HTTP calls (GET <serverUrl>/api/<call>, signed like the socket payloads).
 * Requests run on a worker thread; every callback runs on the main thread.
 */
public class ServerApiHelper {
    /**
     * isSuccess is true only for HTTP 200. data holds the response body whatever the status, or
     * the exception text when the request failed before a response.
     */
    public interface ApiCallback {
        void onResult(boolean isSuccess, String data);
    }

    private static ServerApiHelper instance;
    /**
     * A cached pool reuses idle threads and starts new ones as needed, so concurrent requests do
     * not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Whether the last request reached the server.
     */
    private volatile boolean connected;

    public static ServerApiHelper getInstance() {
        if (instance == null) {
            instance = new ServerApiHelper();
        }
        return instance;
    }

    /**
     * An empty server URL falls back to a built-in base. For the call "messages", the result is
     * that base followed by "/api/messages".
     */
    public String apiUrl(String call) {
        String base = Helpchatter.getInstance().getServerUrl();
        if (base.isEmpty()) {
            base = "https://www.chat-service.example";
        }
        return base + "/api/" + call;
    }

    public boolean isConnected() {
        return connected;
    }

    public void logMetaData(boolean isConnect, ApiCallback callback) {
        HashMap<String, String> params = userParams();
        params.put("connected", String.valueOf(isConnect));
        params.put("country", Utilities.getInstance().getCountryName());
        params.put("language", Utilities.getInstance().getLanguage());
        callSigned("metaData", params, callback);
    }

    public void getAppInfo(ApiCallback callback) {
        callSigned("appInfo", userParams(), callback);
    }

    /**
     * Messages of this user with a timestamp from fromTimestamp on, oldest first.
     */
    public void getNewMessages(long fromTimestamp, ApiCallback callback) {
        HashMap<String, String> params = userParams();
        params.put("from", String.valueOf(fromTimestamp));
        callSigned("messages", params, callback);
    }

    /**
     * A page of this user's messages older than beforeTimestamp, oldest first.
     */
    public void getOldMessages(long beforeTimestamp, ApiCallback callback) {
        HashMap<String, String> params = userParams();
        params.put("before", String.valueOf(beforeTimestamp));
        callSigned("oldMessages", params, callback);
    }

    public void ratingConversation(String conversationId, long timestamp, ApiCallback callback) {
        HashMap<String, String> params = userParams();
        params.put("conversationId", conversationId);
        params.put("timestamp", String.valueOf(timestamp));
        callSigned("rating", params, callback);
    }

    public void openPush() {
        callSigned("openPush", userParams(), null);
    }

    public void registerPush(String token) {
        HashMap<String, String> params = userParams();
        params.put("pushToken", token);
        callSigned("registerPush", params, null);
    }

    /**
     * The first non-loopback IPv4 address of this device, or "".
     */
    public String getUserIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Utilities.getInstance().logError("ServerApiHelper", "getUserIP error", e);
        }
        return "";
    }

    /**
     * GET url with the params as its query; callback (may be null) gets (true, body) on HTTP 200,
     * otherwise (false, error text).
     */
    public void httpGet(final String url, final Map<String, String> params, final ApiCallback callback) {
        // Everything below runs on a pool thread, so httpGet returns before the request is made.
        executor.execute(() -> {
            boolean ok = false;
            String data;
            try {
                StringBuilder full = new StringBuilder(url);
                if (params != null && !params.isEmpty()) {
                    // Keeps any query already in url: "a?x=1" gets "&" before the first param, a
                    // plain "a" gets "?", and later params always get "&".
                    char separator = url.contains("?") ? '&' : '?';
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        full.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                        separator = '&';
                    }
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(full.toString()).openConnection();
                // Timeouts are in milliseconds: 10 s to connect and 15 s between reads. Either one
                // throws and ends in the catch below.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                int code = connection.getResponseCode();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Codes of 400 and up carry their body in the error stream. That stream may be
                // null, in which case the body stays empty.
                try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    if (in != null) {
                        byte[] buffer = new byte[8192];
                        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                            body.write(buffer, 0, n);
                        }
                    }
                } finally {
                    connection.disconnect();
                }
                data = body.toString("UTF-8");
                // Only exactly 200 counts as success, so a 201 or 204 reaches the callback as
                // false with its body.
                ok = code == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                // On any failure, the exception's text becomes data and ok stays false.
                data = e.toString();
            }
            // Only requests under the current API base update connected. apiUrl("") is rebuilt
            // here, so a server URL changed in the meantime changes this test.
            if (url.startsWith(apiUrl(""))) {
                connected = ok;
            }
            if (callback != null) {
                final boolean isSuccess = ok;
                final String result = data;
                // A fresh Handler on the main looper posts the callback, and the captured finals
                // carry ok and data out of the lambda.
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(isSuccess, result));
            }
        });
    }

    private HashMap<String, String> userParams() {
        Helpchatter helpchatter = Helpchatter.getInstance();
        // A new map is built on each call, so callers can add their own fields without affecting
        // other requests.
        HashMap<String, String> params = new HashMap<>();
        params.put("bundleId", helpchatter.getBundleId());
        params.put("deviceId", Helpchatter.getUDID());
        params.put("userName", helpchatter.getUsername());
        return params;
    }

    private void callSigned(String call, HashMap<String, String> params, ApiCallback callback) {
        try {
            // The hash covers the fields already in params and is then sent with them as the
            // "hash" query field.
            params.put("hash", Utilities.getInstance().signParams(new JSONObject(params)));
        } catch (Exception e) {
            // If signing fails, the request still goes out, only without a hash.
            Utilities.getInstance().logError("ServerApiHelper", call + " sign error", e);
        }
        httpGet(apiUrl(call), params, callback);
    }
}
