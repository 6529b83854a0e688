/*
 * Keeps one shared instance holding an app's deal configs, rebuilt from each flight that arrives.
 * requestFlightData creates the KaFlights client on its first call and registers this instance for
 * EVENT_FLIGHT_RETRIEVED, so setupWithAppName should run first for the flight name to carry the
 * app name. onEvent parses the flight data into a fresh Configs, swaps it in, then tells the
 * listener. Callers read the result through configs() and the lookup helpers of Configs.
 */
package com.alvolor.sharedlibs.kaDeals;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventListener;
import com.alvolor.sharedlibs.KaFlights;
import com.alvolor.sharedlibs.kaDeals.config.KADealsConfig;
import com.alvolor.sharedlibs.kaDeals.config.KADealsCrossPromoConfig;
import com.alvolor.sharedlibs.kaDeals.config.KADealsSearchQuestConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The deals of an app: its flight (the custom flight "<appName>.kaDeals") holds an array of
 * configs under each type, "crosspromo" and "searchquest". configs() is null until a flight has
 * arrived.
 */
public class KADeals implements EventListener {

    /**
     * Called after each flight has been parsed and its configs stored.
     */
    public interface KADealsFlightsListener {
        void didSucceedDownloadingDealsFlightData();
    }

    /**
     * The configs of one flight, by type, in flight order.
     */
    public static class Configs {
        /**
         * Filled only by onEvent, with one list, possibly empty, for each of "crosspromo" and
         * "searchquest".
         */
        private final HashMap<String, ArrayList<KADealsConfig>> configsByType = new HashMap<>();

        /**
         * An unknown type gives a new empty list, never null. A stored list is returned as is, so
         * changing it changes the stored configs.
         */
        public ArrayList<KADealsConfig> configsWithType(String type) {
            ArrayList<KADealsConfig> configs = configsByType.get(type);
            return configs != null ? configs : new ArrayList<KADealsConfig>();
        }

        public ArrayList<KADealsCrossPromoConfig> availablePopupCrossPromos() {
            ArrayList<KADealsCrossPromoConfig> promos = new ArrayList<>();
            for (KADealsConfig config : configsWithType("crosspromo")) {
                // The cast holds because onEvent puts only KADealsCrossPromoConfig objects under
                // "crosspromo".
                if (((KADealsCrossPromoConfig) config).enablePopup)
                    promos.add((KADealsCrossPromoConfig) config);
            }
            return promos;
        }

        /**
         * Returns the first match in flight order, or null. bundleId must not be null, since
         * equals is called on it.
         */
        public KADealsCrossPromoConfig configWithBundleId(String bundleId) {
            for (KADealsConfig config : configsWithType("crosspromo")) {
                if (bundleId.equals(((KADealsCrossPromoConfig) config).bundleId))
                    return (KADealsCrossPromoConfig) config;
            }
            return null;
        }
    }

    /**
     * Created by the first sharedInstance call; every static method goes through it.
     */
    private static KADeals instance;

    private String appName;
    private Context context;
    private KaFlights flights;
    private KADealsFlightsListener listener;
    private Configs configs;

    public static KADeals sharedInstance() {
        if (instance == null)
            instance = new KADeals();
        return instance;
    }

    /**
     * The app name becomes the prefix of the flight name in requestFlightData.
     */
    public static void setupWithAppName(String appName, String udid) {
        sharedInstance().appName = appName;
    }

    /**
     * Null until the first flight has been parsed.
     */
    public static Configs configs() {
        return sharedInstance().configs;
    }

    public static void requestFlightData(Context context) {
        KADeals deals = sharedInstance();
        // The client and its listener are made once, with the context of the first call. Later
        // calls reuse them, so each retrieved flight reaches onEvent only once.
        if (deals.flights == null) {
            deals.flights = new KaFlights(context, "YOUR_APP_ID", "YOUR_APP_SECRET");
            deals.flights.addListener(KaFlights.EVENT_FLIGHT_RETRIEVED, deals);
        }
        // No hash key is set on this client, so every flight that arrives is dispatched as
        // EVENT_FLIGHT_RETRIEVED and rebuilds the configs. For example, appName "Words" requests
        // flight "Words.kaDeals" at version "1.0".
        deals.flights.requestCustomFlight(deals.appName + ".kaDeals", "1.0", KaFlights.KaFlightType.Live);
    }

    Context getContext() {
        return context;
    }

    public boolean isConfigAvailable() {
        return configs != null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setKADealsFlightsListener(KADealsFlightsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // The user data of EVENT_FLIGHT_RETRIEVED is the flight's data object.
        JSONObject data = (JSONObject) event.getUserData();
        Configs newConfigs = new Configs();
        for (String type : new String[]{"crosspromo", "searchquest"}) {
            ArrayList<KADealsConfig> list = new ArrayList<>();
            JSONArray array = data.optJSONArray(type);
            // A missing or non-array entry for a type yields an empty list rather than no entry.
            for (int i = 0; array != null && i < array.length(); i++) {
                KADealsConfig config = type.equals("crosspromo") ? new KADealsCrossPromoConfig() : new KADealsSearchQuestConfig();
                config.initWithData(array.optJSONObject(i));
                list.add(config);
            }
            newConfigs.configsByType.put(type, list);
        }
        // Swapped in only after both lists are built, so an exception while parsing leaves the
        // previous configs in place.
        configs = newConfigs;
        if (listener != null)
            listener.didSucceedDownloadingDealsFlightData();
    }
}
