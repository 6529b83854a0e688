package com.alvolor.sharedlibs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.sharedlibs.core.ServerResponseParser;
import com.alvolor.sharedlibs.core.SystemInfo;
import com.alvolor.sharedlibs.service.QueryItem;
import com.alvolor.sharedlibs.service.QueryResult;
import com.alvolor.sharedlibs.service.Service;
import com.alvolor.sharedlibs.service.ServiceQueryResultHandler;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Client of the config flights: asks the platform server (Service's host) for the current flight
 * of a named config and tells its listeners, on the main thread, what came of it.
 *
 * The request is a POST of platform/getFlight.php with the query items appId, name, version,
 * type ("live" or "test") and hash, the md5 of the other values followed by the app secret. The
 * server answers {"flight": number, "data": {the flight}}; any other answer (a platform error
 * such as "Error::0000003") fails the request.
 *
 * Events: EVENT_FLIGHT_RETRIEVED (user data: the flight's data object) for a flight that differs
 * from the last one retrieved under the hash key; EVENT_FLIGHT_RETRIEVED_SAME, on the default
 * event center, for the same flight again; EVENT_FLIGHT_FAILED (user data: the error) when no
 * server answers or the answer is an error or not a flight.
 */
public class KaFlights {
    public enum KaFlightType {
        Live,
        Test
    }

    public static final String EVENT_FLIGHT_RETRIEVED = "com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED";
    public static final String EVENT_FLIGHT_RETRIEVED_SAME = "com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED_SAME";
    public static final String EVENT_FLIGHT_FAILED = "com.alvolor.shared.KaFlight.EVENT_FLIGHT_FAILED";

    static final String PATH = "platform/getFlight.php";
    private static final String TAG = "KaFlights";

    private final Context context;
    private final String appId;
    private final String appSecret;
    private final EventCenter eventCenter = new EventCenter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The UserDefaults key of the hash of the last flight retrieved; without one every flight
     * counts as new.
     */
    @Nullable
    private String hashKey;

    private int flightNum;

    public KaFlights(@NonNull Context context, @NonNull String appId, @NonNull String appSecret) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setHashKey(@Nullable String hashKey) {
        this.hashKey = hashKey;
    }

    public void addListener(@NonNull String eventName, @NonNull EventListener listener) {
        eventCenter.addListener(eventName, listener);
    }

    /**
     * @return The number of the last flight retrieved, 0 before any
     */
    public int getFlightNum() {
        return flightNum;
    }

    /**
     * Requests the flight of this app: its package name at its version name.
     */
    public void requestCurrentAppFlight(@NonNull KaFlightType type) {
        requestCustomFlight(SystemInfo.getPackageName(context), SystemInfo.getVersionName(context), type);
    }

    public void requestCustomFlight(@NonNull String name, @NonNull String version, @NonNull KaFlightType type) {
        FlightService service = new FlightService(appId, appSecret, name, version, type);
        service.resultHandler = new ServiceQueryResultHandler<JSONObject>() {
            @Override
            public void onComplete(@NonNull QueryResult<JSONObject> result) {
                final JSONObject response = result.resultObject;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onFlightResponse(response);
                    }
                });
            }

            @Override
            public void onError(@NonNull final Throwable error) {
                Log.e(TAG, "Flight request failed: " + error);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventCenter.dispatchEvent(EVENT_FLIGHT_FAILED, KaFlights.this, error);
                    }
                });
            }
        };
        service.execute();
    }

    /**
     * Takes a flight response the parser accepted: keeps its number and hash and dispatches it.
     */
    void onFlightResponse(@NonNull JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        String hash = KaServerUtils.md5(data.toString());
        flightNum = response.optInt("flight");

        if (hashKey != null && hash != null && hash.equals(UserDefaults.getString(context, hashKey))) {
            EventCenter.defaultCenter().dispatchEvent(EVENT_FLIGHT_RETRIEVED_SAME, this);
            return;
        }

        if (hashKey != null) {
            UserDefaults.putString(context, hashKey, hash);
        }
        eventCenter.dispatchEvent(EVENT_FLIGHT_RETRIEVED, this, data);
    }

    /**
     * One flight request to the platform server.
     */
    static final class FlightService extends Service<JSONObject> {
        private final String appId;
        private final String appSecret;
        private final String name;
        private final String version;
        private final KaFlightType type;

        FlightService(String appId, String appSecret, String name, String version, KaFlightType type) {
            this.appId = appId;
            this.appSecret = appSecret;
            this.name = name;
            this.version = version;
            this.type = type;
        }

        @NonNull
        @Override
        protected String getPath() {
            return PATH;
        }

        @NonNull
        @Override
        protected ArrayList<QueryItem> getQueryItems() {
            HashMap<String, String> values = new HashMap<>();
            values.put("appId", appId);
            values.put("name", name);
            values.put("version", version);
            values.put("type", type.name().toLowerCase());

            ArrayList<QueryItem> items = new ArrayList<>();
            for (String key : new String[]{"appId", "name", "version", "type"}) {
                items.add(new QueryItem(key, values.get(key)));
            }
            items.add(new QueryItem("hash", KaServerUtils.generateHashWithPrivateKey(values, appSecret)));
            return items;
        }

        @NonNull
        @Override
        protected QueryResult<JSONObject> getResultFromData(@NonNull byte[] data) throws Throwable {
            QueryResult<JSONObject> result = new QueryResult<>();
            result.resultObject = new FlightResponseParser(data).getResponse();
            return result;
        }
    }

    /**
     * Accepts {"flight": number, "data": {...}} and throws the JSON error of any other body.
     */
    static final class FlightResponseParser extends ServerResponseParser<JSONObject> {
        FlightResponseParser(@NonNull byte[] data) {
            super(data);
        }

        @NonNull
        @Override
        public JSONObject getResponse() throws Throwable {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            json.getInt("flight");
            json.getJSONObject("data");
            return json;
        }
    }
}
