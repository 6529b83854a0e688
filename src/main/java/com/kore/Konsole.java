/*
 * Static logcat helpers. The level methods pass messages through String.valueOf so that null
 * prints as "null". The debug methods trace traffic under the tag "Konsole", marking outgoing
 * requests with "->" and responses with "<-".
 */
package com.kore;

import android.util.Log;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.nio.charset.StandardCharsets;

/** The libraries' log output, written to logcat. */
public class Konsole {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    /** Logs an outgoing request: its URL and body. */
    public static void debugLink(String url, HttpEntity entity) {
        String body = null;
        // A null entity logs as "null". If reading the body fails, the failure text is logged in
        // its place and nothing is thrown.
        try {
            body = entity == null ? null : EntityUtils.toString(entity);
        } catch (Exception e) {
            body = "(unreadable body: " + e + ")";
        }
        Log.d("Konsole", "-> " + url + "\n" + body);
    }

    /** Logs a response: its status code, its body and any error. */
    public static void debugResponse(int code, byte[] body, Throwable error) {
        // Decodes the bytes as UTF-8 and keeps null as null, so byte and String bodies log alike.
        debugResponse(code, body == null ? null : new String(body, StandardCharsets.UTF_8), error);
    }

    public static void debugResponse(int code, String body, Throwable error) {
        // With an error, Log.d appends its stack trace. A null body prints as "null" through
        // concatenation.
        if (error != null) {
            Log.d("Konsole", "<- " + code + "\n" + body, error);
        } else {
            Log.d("Konsole", "<- " + code + "\n" + body);
        }
    }
}
