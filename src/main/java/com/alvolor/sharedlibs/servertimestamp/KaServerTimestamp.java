package com.alvolor.sharedlibs.servertimestamp;

import android.annotation.SuppressLint;

import com.alvolor.sharedlibs.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Static helper shared by the whole process: requests the server time and reports the result to
 * every registered listener.
 */
public class KaServerTimestamp {

    /**
     * Event listener for KaServerTimestamp.
     */
    public interface EventListener {
        /**
         * Called when a call to get the server timestamp has failed.
         */
        void onRequestFail();
        /**
         * Called when a call to get the server timestamp is successful.
         * @param dateIsAvailable True if the returned timestamp from the server can be parsed.
         * @param date The Java Date object of the server timestamp.
         */
        void onRequestSucceed(boolean dateIsAvailable, Date date);
    }

    /**
     * The type of timestamp measurement to request from the server.
     */
    public static final String SERVER_TIMESTAMP_UNIX = "unixstamp";
    /**
     * The type of timestamp measurement to request from the server.
     */
    public static final String SERVER_TIMESTAMP_YEAR_MONTH_DAY = "ymd";

    private static ArrayList<EventListener> listeners = new ArrayList<EventListener>();
    /**
     * Format of the latest request. parseDate reads it when a reply arrives, so a newer request
     * changes how an older reply still in flight is parsed.
     */
    private static String currentFormat = SERVER_TIMESTAMP_UNIX;

    /**
     * Add an event listener.
     * @param listener The event listener.
     * @return True if the EventListener is successfully added.
     */
    public static boolean addEventListener(EventListener listener) {
        boolean success = false;

        if (listener != null) {
            synchronized (listeners) {
                // Duplicates are refused, so each listener is notified at most once per reply.
                if (!listeners.contains(listener))
                    success = listeners.add(listener);
            }
        }

        return success;
    }

    @SuppressLint("SimpleDateFormat")
    private static Date parseDate(String data) {
        Date date = null;

        try {
            // The reply is expected as "...;;;key=value", and the part after the first ";;;" and
            // then "=" is used. If a part is missing, the exception is caught below and the date
            // is null.
            String timestamp = data.split(";;;")[1];
            timestamp = timestamp.split("=")[1];

            if (currentFormat.equals(SERVER_TIMESTAMP_UNIX)) {
                // convert to milliseconds
                long unixTimestamp = Long.parseLong(timestamp) * 1000;
                date = new Date(unixTimestamp);
            }

            else if (currentFormat.equals(SERVER_TIMESTAMP_YEAR_MONTH_DAY)) {
                // Parsed in the device's default time zone.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                date = inputFormat.parse(timestamp);
            }
        } catch(Exception e) {
            Log.printStackTrace(e);
            date = null;
        }

        return date;
    }

    /**
     * Listeners are called on a copy of the list, so one may add or remove listeners from inside
     * its callback.
     */
    private static synchronized void notifyRequestFailed() {
        synchronized(listeners) {
            for (EventListener eachListener : new ArrayList<EventListener>(listeners)) {
                if (eachListener instanceof EventListener)
                    eachListener.onRequestFail();
            }
        }
    }

    private static synchronized void notifyRequestSucceeded(String data) {
        Date date = parseDate(data);
        // An unparseable reply still counts as success, with dateIsAvailable false and a null
        // date.
        boolean dateIsAvailable = (date != null);

        synchronized(listeners) {
            for (EventListener eachListener : new ArrayList<EventListener>(listeners)) {
                if (eachListener instanceof EventListener)
                    eachListener.onRequestSucceed(dateIsAvailable, date);
            }
        }
    }

    /**
     * Remove an event listener.
     * @param eventListener The event listener.
     * @return True if the EventListener is successfully removed.
     */
    public static boolean removeEventListener(EventListener eventListener) {
        boolean success = false;

        if (eventListener != null) {
            synchronized (listeners) {
                success = listeners.remove(eventListener);
            }
        }

        return success;
    }

    /**
     * Request the timestamp from the server and make it available via KaServerTimestamp.EventListener.
     * @param format The KaServerTimestamp format you want returned.
     */
    public static void requestServerTimestamp(String format) {
        // Any format other than the two constants leaves parseDate with a null date.
        currentFormat = format;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("format", format);

        KaHttpRequestLoopJ.get("QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                         NjI5ODM3NUVFQTgxMDlBM0YzMzQ5RDc1MDZDQTJFRTFENDRGQ0RGRTk0NUZFMEQ3QUMwQkY3MkJC\n                                                                         MzBFNkExQzVENDJDNzExNTdDRTM2RENFMDNGRjIxMUIxMDA1MUY1ODE4MkYyQw==", true, params,
                new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {

                    @Override
                    public void onHttpRequestComplete(boolean didSucceed, int responseCode, final String response, Object reference) {
                        // Only HTTP 200 counts as success; every other code is reported to
                        // listeners as a failure.
                        if (didSucceed && (responseCode == 200)) {
                            handleResponse(response);
                        }
                        else {
                            handleFailure();
                        }
                    }
                });
    }

    static void handleResponse(String response) {
        notifyRequestSucceeded(response);
    }

    static void handleFailure() {
        notifyRequestFailed();
    }
}
