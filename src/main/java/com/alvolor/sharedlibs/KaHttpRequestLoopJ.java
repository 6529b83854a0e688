/*
 * Sends GET and POST requests and routes each reply to a handler typed for strings or for bytes.
 * The static get and post methods wrap a map in RequestParams and queue a request runnable on one
 * shared handler thread. That thread and the shared AsyncHttpClient are created lazily on first
 * use. Before calling the client, the runnable may decrypt its URL, and decrypted URLs are
 * memoised in a static cache. Every reply, success or failure, ends in dispatchResponse, which
 * decodes the body as UTF-8 for string handlers and also broadcasts it as an event on the default
 * EventCenter.
 */
package com.alvolor.sharedlibs;

import com.alvolor.android.lib.aes.AES;
import com.alvolor.events.EventCenter;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.KaHandlerThread;
import com.alvolor.sharedlibs.utils.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class KaHttpRequestLoopJ {
    /**
     * Doubles as the initialised flag: it is null until the first constructor call, and get and
     * post test it before queueing.
     */
    private static KaHandlerThread handlerThread;
    static AsyncHttpClient client;
    /**
     * Maps each encrypted string to its plaintext. A failed decryption stores nothing, so the same
     * input is decrypted again on every call.
     */
    private static ConcurrentHashMap<String, String> decryptCache = new ConcurrentHashMap<String, String>();

    /**
     * Builds the shared thread and client only on the first construction; later constructions
     * leave them in place. The 60-second timeout is applied here, and setTimeout keeps 60 as it
     * is.
     */
    public KaHttpRequestLoopJ() {

        if (handlerThread == null) {

            handlerThread = new KaHandlerThread("KaHttpRequestThread");
            client = new AsyncHttpClient();
            setTimeout(60);
        }
    }

    public static void initialize() {

        if (handlerThread == null) {

            new KaHttpRequestLoopJ();
        }
    }

    /**
     * Returns null when decryption throws, after logging the message; the request runnables treat
     * null as an unreadable URL and fail the request.
     */
    private static String decrypt(String string_)  {

        String decrypted = decryptCache.get(string_);
        if (decrypted == null) {

            try {

                decrypted =
                        AES.decrypt("YOUR_AES_KEY", string_);

                decryptCache.put(string_, decrypted);

            } catch (Exception e) {
                KaErrorLog.getSharedInstance().logError("AES ERROR", "" +e.getMessage());
            }
        }

        return decrypted;
    }

    /**
     * Exceptions from AES.encrypt are logged and swallowed, never thrown to the caller.
     */
    public static void encrypt(String string_) {

        try {

            AES.encrypt("YOUR_AES_KEY", string_);

        } catch (Exception e) {

            Log.e("KaHttpRequestLoopJ", "encrypt error", e);
        }
    }

    /**
     * Zero means the 60-second default, and any value under 20, negatives included, is raised to
     * 20: 5 becomes 20 and 45 stays 45. One value sets the overall, connect and response timeouts.
     * Needs client to exist, so it works only after initialisation.
     */
    public static void setTimeout(int seconds) {

        if (seconds == 0) {

            seconds = 60;

        } else if (seconds < 20){

            seconds = 20;
        }

        client.setTimeout(seconds);
        client.setConnectTimeout(seconds);
        client.setResponseTimeout(seconds);
    }

    static String decryptUrl(String url) {

        return decrypt(url);
    }

    public interface KaHttpRequestResponseHandler {
    }

    public interface KaHttpRequestStringResponseHandler extends KaHttpRequestResponseHandler {

        void onHttpRequestComplete(boolean succeed, int statusCode, String response, Object tag);
    }

    public interface KaHttpRequestByteResponseHandler extends KaHttpRequestResponseHandler {

        void onHttpRequestComplete(boolean succeed, int statusCode, byte[] errorResponse, Object tag);
    }

    /**
     * Picks the callback by the handler's interface; a handler implementing neither gets no call.
     * For string handlers, a null body gives a null response and no event, while a non-null body
     * is decoded and broadcast before the handler runs. If UTF-8 decoding throws, the handler
     * hears of failure with a null body, whatever succeed was.
     */
    static void dispatchResponse(boolean succeed, int statusCode, byte[] errorResponse, Object tag, KaHttpRequestResponseHandler handler_) {

        try {

            if (handler_ instanceof KaHttpRequestStringResponseHandler) {

                String response = null;
                if (errorResponse != null) {

                    response = new String(errorResponse, "UTF-8");

                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.events.loopj.http.response.done", null, response);
                }
                ((KaHttpRequestStringResponseHandler) handler_).onHttpRequestComplete(succeed, statusCode, response, tag);

            } else if (handler_ instanceof KaHttpRequestByteResponseHandler) {

                ((KaHttpRequestByteResponseHandler) handler_).onHttpRequestComplete(succeed, statusCode, errorResponse, tag);
            }

        } catch (UnsupportedEncodingException e) {

            if (handler_ instanceof KaHttpRequestStringResponseHandler) {

                ((KaHttpRequestStringResponseHandler) handler_).onHttpRequestComplete(false, statusCode, null, tag);

            } else if (handler_ instanceof KaHttpRequestByteResponseHandler) {

                ((KaHttpRequestByteResponseHandler) handler_).onHttpRequestComplete(false, statusCode, null, tag);
            }
        }
    }

    /**
     * Same as the full get with a null tag.
     */
    public static void get(String url, boolean encodedString, HashMap params, KaHttpRequestResponseHandler handler_) {

        get(url, encodedString, params, null, handler_);
    }

    /**
     * Initialises on first use and builds the RequestParams on the caller's thread, but the
     * request starts from the handler thread; encodedString makes the runnable decrypt url before
     * sending.
     */
    public static void get(String url, boolean encodedString, HashMap params, Object tag, KaHttpRequestResponseHandler handler_) {

        if (handlerThread == null) {

            initialize();
        }

        RequestParams rParams = new RequestParams(params);

        handlerThread.doRunnable(new GetRequestRunnable(encodedString, url, rParams, tag, handler_));
    }

    /**
     * Same as the full post with a null tag.
     */
    public static void post(String url, boolean encodedString, HashMap params, KaHttpRequestResponseHandler handler_) {

        post(url, encodedString, params, null, handler_);
    }

    /**
     * Mirrors get: lazy initialisation, params built here, and the request queued on the handler
     * thread, with encodedString choosing decryption of url.
     */
    public static void post(String url, boolean encodedString, HashMap params, Object tag, KaHttpRequestResponseHandler handler_) {

        if (handlerThread == null) {

            initialize();
        }

        RequestParams rParams =  new RequestParams(params);

        handlerThread.doRunnable(new PostRequestRunnable(encodedString, url, rParams, tag, handler_));
    }
}
