/*
 * Keeps an estimate of the server's current time and stores named dates in shared preferences. The
 * server time comes from three sources: the KaServerTimestamp callback, a ServerTimestampService
 * query, and any HTTP string response broadcast by KaHttpRequestLoopJ whose JSON carries a
 * positive timestamp in seconds. Each update records the elapsed-realtime clock, so
 * getCurrentServerTime can advance the server time by device uptime. After setContext, network
 * events drive it: a connect with no known time starts a request, and a disconnect clears the
 * known time. setContext must run before the preference methods, which read the stored context.
 */
package com.alvolor.sharedlibs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.sharedlibs.networkutil.NetworkUtil;
import com.alvolor.sharedlibs.servertimestamp.KaServerTimestamp;
import com.alvolor.sharedlibs.servertimestamp.ServerTimestamp;
import com.alvolor.sharedlibs.servertimestamp.ServerTimestampService;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class KaTimeStampManager implements EventListener, KaServerTimestamp.EventListener {
    private static KaTimeStampManager instance;
    /**
     * Event name posted on the default EventCenter after each accepted server time.
     */
    public static final String TIMESTAMP_UPDATED = "timeStampUpdated";
    /**
     * Server time at the moment elapsedAtSync was taken; null until the first update and again
     * after a disconnect.
     */
    private Date serverDate = null;
    private int retryCount = 0;
    private int failureCount = 0;
    private NetworkUtil networkUtil;
    private int maxRetries = 5;
    private Date previousServerDate = null;
    private Context context = null;
    /**
     * SystemClock.elapsedRealtime at the last update; this clock counts uptime and does not move
     * when the device's wall clock is changed.
     */
    private long elapsedAtSync = 0;


    /**
     * Replaces the shared instance with a new one whose serverDate is null and which has no
     * context until setContext is called on it.
     */
    public void reset() {
        instance = new KaTimeStampManager();
    }

    /**
     * Subscribes on construction, so every instance, not only the shared one, receives timestamp
     * callbacks and response-done events.
     */
    public KaTimeStampManager() {
        KaServerTimestamp.addEventListener(this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.events.loopj.http.response.done", this);
    }

    public static KaTimeStampManager getInstance() {
        if (instance == null) {
            instance = new KaTimeStampManager();
        }

        return instance;
    }

    public Date getLastCheckedDate() {
        return serverDate;
    }

    private static SharedPreferences getPreferences(Context context_) {
        return context_.getSharedPreferences("pictoword_pref", Context.MODE_PRIVATE);
    }

    /**
     * Starts two independent requests, and each answer that arrives sets the time, a later one
     * overwriting an earlier one; a service error goes to onRequestFail, which does nothing.
     */
    private void requestTimestamp() {

        KaServerTimestamp.requestServerTimestamp("unixstamp");
        // Asked of the platform server's timestamp service too, whose answer KaServerTimestamp's
        // listeners take: seconds, made milliseconds.
        ServerTimestampService service = new ServerTimestampService();
        service.resultHandler = new ServiceQueryResultHandler<ServerTimestamp>() {
            @Override
            public void onComplete(@NonNull QueryResult<ServerTimestamp> result) {
                onRequestSucceed(true, new Date(result.resultObject.value * 1000));
            }

            @Override
            public void onError(@NonNull Throwable error) {
                onRequestFail();
            }
        };
        service.execute();
        Log.e("TimeStamp", "Requested Timestamp");
    }

    /**
     * Each call builds and registers a new NetworkUtil with this object as listener for connect
     * and disconnect events.
     */
    public void setContext(Context context_) {

        context = context_;
        networkUtil = new NetworkUtil(context_);
        networkUtil.eventCenter().addListener(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED, this);
        networkUtil.eventCenter().addListener(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED, this);
        networkUtil.register();
    }

    /**
     * TimeUnit.convert truncates toward zero, so 47 hours gives 1 day, and an end before the start
     * gives zero or a negative count.
     */
    public static long daysBetweenDate(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();

        return TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the difference as a GMT date after the epoch and takes its calendar fields, so months
     * follow real month lengths. For 40 days the date is 10 Feb 1970: month 1, day 10, so weeks
     * (10-1)/7=1 and days (10-1)%7=2, giving "1 mnth 1 wk 2 dys ".
     */
    public static String timeBetweenDate(Date date1, Date date2) {

        long timeDifference = date1.getTime() - date2.getTime();

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(timeDifference);

        int years = cal.get(Calendar.YEAR) - 1970;
        int months = cal.get(Calendar.MONTH);
        int weeks = (cal.get(Calendar.DAY_OF_MONTH) - 1) / 7;
        int days = (cal.get(Calendar.DAY_OF_MONTH) - 1) % 7;
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        // Parts under 1 are skipped, so a zero difference gives an empty string; every part except
        // seconds ends with a space.
        String s = "";

        if (years >= 1) {

            s += "" + years + " " + (years > 1 ? "yrs" : "yr") + " ";
        }

        if (months >= 1) {

            s += "" + months + " " + (months > 1 ? "mnths" : "mnth") + " ";
        }

        if (weeks >= 1) {

            s += "" + weeks + " " + (weeks > 1 ? "wks" : "wk") + " ";
        }

        if (days >= 1) {

            s += "" + days + " " + (days > 1 ? "dys" : "dy") + " ";
        }

        if (hours >= 1) {

            s += "" + hours + " " + (hours > 1 ? "hrs" : "hr") + " ";
        }

        if (min >= 1) {

            s += "" + min + " " + (min > 1 ? "mins" : "min") + " ";
        }

        if (sec >= 1) {

            s += "" + sec + " " + (sec > 1 ? "secs" : "sec");
        }

        return s;
    }

    /**
     * Stores milliseconds since the epoch under the given id; a null date is ignored and leaves
     * any earlier value in place.
     */
    public void addTimeStamp(String timeStampID, Date timeStamp) {

        if (timeStamp == null) return;

        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(timeStampID, timeStamp.getTime());
        editor.apply();
    }


    /**
     * Adds the uptime since the last sync to the synced server time. Synced at 1,000,000 ms with
     * elapsedAtSync 5,000, a reading of 65,000 gives 1,060,000. Returns null before any sync or
     * when the stored time is not positive.
     */
    public Date getCurrentServerTime()
    {
        if(serverDate == null) {
            return null;
        }

        long serverSinceEpoch = serverDate.getTime();

        if(serverSinceEpoch <= 0) {
            return null;
        }

        long now = SystemClock.elapsedRealtime();
        long updatedTime = serverSinceEpoch + (now - elapsedAtSync);

        return new Date(updatedTime);
    }

    /**
     * An id that was never stored reads as 0, so the result is the epoch, not null.
     */
    public Date getTimeStampWithID(String timeStampID) {

        SharedPreferences sharedPreferences = getPreferences(context);
        long timeStamp = sharedPreferences.getLong(timeStampID, 0);

        return new Date(timeStamp);
    }

    @Override
    public void onEvent(@NonNull Event event) {

        // Every string HTTP response reaches this branch. Only one that parses as JSON with a
        // numeric timestamp above zero changes the time; for any other, a JSONException is logged.
        if (event.getName().equals("com.alvolor.plexiword.events.loopj.http.response.done")) {

            String responseString = (String) event.getUserData();

            if (responseString != null && responseString.length() > 0) {

                try {

                    JSONObject jsonObject = new JSONObject(responseString);
                    long timeStamp = jsonObject.getLong("timestamp");
                    if(timeStamp > 0) {
                        // The field is in seconds; multiplying by 1000 gives the milliseconds that
                        // Date expects.
                        serverDate = new Date(timeStamp * 1000);
                        elapsedAtSync = SystemClock.elapsedRealtime();
                        EventCenter.defaultCenter().dispatchEvent(TIMESTAMP_UPDATED);
                    }

                } catch (JSONException e) {

                    Log.printStackTrace(e);
                }

            }

        } else if (event.getName().equals(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED)) {

            // Asks only when no time is known, so reconnecting while a time is held sends no
            // request.
            if (serverDate == null) requestTimestamp();

        } else if (event.getName().equals(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED)) {

            // Clearing the time makes getCurrentServerTime return null until a later connect or
            // response brings a new timestamp.
            serverDate = null;
        }

    }

    /**
     * Results with isServerTimeStamp false are ignored and leave the current time unchanged.
     */
    @Override
    public void onRequestSucceed(boolean isServerTimeStamp, Date date_) {

        if(isServerTimeStamp) {

            serverDate = date_;
            elapsedAtSync = SystemClock.elapsedRealtime();
            EventCenter.defaultCenter().dispatchEvent(TIMESTAMP_UPDATED);
            Log.e("Timestamp", "Timestamp received");
        }
    }


    /**
     * Nothing is retried here; the next connect event asks again only if serverDate is still null.
     */
    @Override
    public void onRequestFail() {

    }
}
