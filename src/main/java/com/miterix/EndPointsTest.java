/*
 * Simulates the logging endpoints without any network traffic. executeRequest calls test, which
 * runs on a new thread, waits the configured delay, parses the JSON payload, and then reports the
 * static success flag and code 200 to the listener. EndPoints also calls test directly in debug
 * mode to record payloads.
 */
package com.miterix;

import com.kore.Konsole;
import com.miterix.interfaces.ResponseListener;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EndPointsTest extends EndPoints
{
    /**
     * Both fields are static, so every instance and every call shares the same outcome and delay;
     * wait is in milliseconds.
     */
    public static boolean success = true;
    public static long wait = 1000;

    /**
     * Collects uuid values from recorded payloads; the copy-on-write list tolerates concurrent
     * test threads.
     */
    static CopyOnWriteArrayList<String> seenUuids = new CopyOnWriteArrayList<>();

    /**
     * Every key whose value parses as a JSON array is expanded recursively, one element at a time,
     * each after a separator line. A value that does not parse as an array falls through to the
     * catch and is printed as a key/value pair. If s is not a JSON object at all, it is returned
     * unchanged.
     */
    private static String formatJson(String s, boolean record)
    {
        String out = "";
        try {
            JSONObject obj = new JSONObject(s);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext())
            {
                String key = keys.next();

                try
                {
                    String arrayOfStuff = obj.getString(key);
                    JSONArray array = new JSONArray(arrayOfStuff);

                    for (int i = 0; i < array.length(); i++)
                    {
                        out += "\n===============\n";
                        out += formatJson(array.getJSONObject(i).toString(), record);
                    }
                }
                catch (Exception e)
                {
                    // Identifier and timing keys are printed in square brackets; all other keys
                    // use braces.
                    if (key.equals("uuid") || key.equals("session_uuid") || key.equals("at_millis") || key.equals("at") || key.equals("name"))
                        out += "\n\n[" + key + "]:[" + obj.getString(key) + "]";
                    else
                        out += "\n\n{" + key + "}:{" + obj.getString(key) + "}";

                    // Only values under the "uuid" key are added to seenUuids. test passes its
                    // success flag as record, so failed runs record nothing.
                    if (record)
                    {
                        String val = obj.getString(key);
                        if (seenUuids.contains(val)) new Exception();
                        if (key.equals("uuid")) seenUuids.add(val);
                    }
                }
            }
        }
        catch (Exception e)
        {
            out = s;
        }
        return out;
    }

    public static void test(final String url, final String  json, final ResponseListener listener, final boolean success, final int code, final long delay)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Simulate slow network
                long sleep_for = delay;
                if (sleep_for > 0)
                {
                    // An interrupted sleep is ignored and the simulated response is delivered
                    // early.
                    try {Thread.sleep(sleep_for);} catch (Exception e) {}
                }

                if (success)
                {
                    formatJson(json, success);
                    if (listener != null) listener.onSuccess(code, null);
                }
                else
                {
                    formatJson(json, success);
                    if (listener != null) listener.onFailure(code, null, new Exception());
                }
            }
        }).start();
    }

    public EndPointsTest(String verifyAPI, String postLog, String postLogBatch, String deviceUrl) {
        super(verifyAPI, postLog, postLogBatch, deviceUrl);
    }

    @Override
    public void executeRequest(RequestHandler src)
    {
        String data = src.getData();
        String endpoint = src.isBatch() ? this.postLogBatch : this.postLog;
        ResponseListener listener = src.getListener();
        // Unlike EndPoints, which returns null for payloads under 4 characters, this throws.
        if (data.length() < 4) throw new RuntimeException();
        Konsole.debugLink(endpoint, new StringEntity(data, ContentType.TEXT_PLAIN));
        listener.onQueued();
        // The code is 200 even when the static success flag is false and onFailure is reported.
        test(endpoint, data, listener, this.success, 200, this.wait);
    }
}
