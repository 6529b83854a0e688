/*
 * Keeps one lazily created instance. Each log call writes to the Android log under the tag
 * "Helpchatter", then sends the same label and text as an HTTP GET to the chat server's "log"
 * endpoint.
 */
package support.sdk.internal.remote;

import android.util.Log;

import com.alvolor.helpchatter.ServerApiHelper;

import java.util.HashMap;

/**
 * The chat SDK's remote log: each entry goes to the chat server's "log" call (and to the local log).
 */
public class SdkCore {
    private static SdkCore instance;

    public static SdkCore getInstance() {
        if (instance == null) {
            instance = new SdkCore();
        }
        return instance;
    }

    public void log(String label, String text) {
        Log.i("Helpchatter", label + ": " + text);
        send(label, text);
    }

    public void logException(String label, String text, Exception e) {
        Log.e("Helpchatter", label + ": " + text, e);
        // The exception is appended through its toString, so the remote entry carries its class
        // and message only. The stack trace reaches only the local log, through Log.e.
        send(label, text + ": " + e);
    }

    private void send(String label, String text) {
        // A new map is built for each call, so the label and text of one entry never mix with
        // those of another.
        HashMap<String, String> params = new HashMap<>();
        params.put("label", label);
        params.put("text", text);
        ServerApiHelper.getInstance().httpGet(ServerApiHelper.getInstance().apiUrl("log"), params, null);
    }
}
