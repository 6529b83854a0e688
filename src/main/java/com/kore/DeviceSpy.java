package com.kore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Facts about the device for the analytics logs. Values that arrive later (the advertising id,
 * the country, a new time zone or language) are announced through LittleBirdie.
 */
public class DeviceSpy {
    private static Context context;
    private static SharedPreferences prefs;
    private static volatile String idfa;
    private static volatile boolean adTrackingLimited;

    /** Keeps the application context; the first call also starts the advertising id fetch. */
    public static synchronized void initialize(Context ctx) {
        if (context != null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        prefs = context.getSharedPreferences("DeviceSpy", Context.MODE_PRIVATE);
        FileSystemAsync.executorService.execute(DeviceSpy::fetchAdvertisingId);
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                    LittleBirdie.announce("TimeZoneOffset", getTimezoneOffset().getValue());
                } else {
                    LittleBirdie.announce("LanguageISOString", getLanguageISOString());
                }
            }
        }, filter);
    }

    private static void fetchAdvertisingId() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adTrackingLimited = info.isLimitAdTrackingEnabled();
            idfa = info.getId();
            LittleBirdie.announce("IDFA", idfa);
        } catch (Exception e) {
            Konsole.d("DeviceSpy", "no advertising id: " + e);
        }
    }

    /** The advertising id, or null while it is unknown. */
    public static String getIDFA() {
        return idfa;
    }

    public static boolean isAdTrackingLimited() {
        return adTrackingLimited;
    }

    /** The device's ANDROID_ID. */
    public static String getUDID() {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A random id made on the first run of this install and kept after. */
    public static String getInstallUDID() {
        if (prefs == null) {
            return null;
        }
        String id = prefs.getString("installUDID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("installUDID", id).apply();
        }
        return id;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The HTTP user agent of the platform. */
    public static String getBrowser() {
        return System.getProperty("http.agent");
    }

    public static String getCarrier() {
        TelephonyManager tm = telephony();
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    /** The GeoIP country once known, otherwise the network's, the SIM's or the locale's. */
    public static String getCountryISOString() {
        String country = GeoIP.country;
        return country != null ? country : localCountry();
    }

    public static String getLanguageISOString() {
        return Locale.getDefault().getLanguage();
    }

    /** The offset of local time from UTC now, in seconds. */
    public static KoreTimeUnit getTimezoneOffset() {
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        return new KoreTimeUnit(TimeUnit.MILLISECONDS.toSeconds(offset), TimeUnit.SECONDS);
    }

    private static TelephonyManager telephony() {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String localCountry() {
        TelephonyManager tm = telephony();
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if ((country == null || country.isEmpty()) && tm != null) {
            country = tm.getSimCountryIso();
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /**
     * The device's country, fetched at most once per given age. No lookup service is reached from
     * here: the country is resolved on the device (network, SIM, then locale) in the background.
     */
    public static class GeoIP {
        private static volatile String country;
        private static volatile long startedFetchAt;

        /** A future of the country, or null while the last fetch is younger than limitAge. */
        public static ListenableFuture<String> fetchIfStale(long limitAge) {
            long last = getLastFetchedAt();
            long now = System.currentTimeMillis();
            if (last > 0 && now - last < limitAge) {
                country = prefs.getString("geoCountry", null);
                return null;
            }
            startedFetchAt = now;
            return FileSystemAsync.executorService.submit(() -> {
                String found = localCountry();
                country = found;
                if (prefs != null) {
                    prefs.edit().putLong("geoFetchedAt", System.currentTimeMillis())
                            .putString("geoCountry", found).apply();
                }
                LittleBirdie.announce("CountryISOString", found);
                return found;
            });
        }

        /** When the country was last fetched, or 0 if never. */
        public static long getLastFetchedAt() {
            return prefs == null ? 0 : prefs.getLong("geoFetchedAt", 0);
        }

        public static long getStartedFetchAt() {
            return startedFetchAt;
        }
    }

    /** Tells the registered listeners when a device property changes. */
    public static class LittleBirdie {
        public interface PropertyListener {
            void onPropertyUpdated(String identifier, Object newValue);
        }

        private static final List<PropertyListener> listeners = new CopyOnWriteArrayList<>();

        public static void addListener(PropertyListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public static void removeListener(PropertyListener listener) {
            listeners.remove(listener);
        }

        static void announce(String identifier, Object newValue) {
            for (PropertyListener listener : listeners) {
                listener.onPropertyUpdated(identifier, newValue);
            }
        }
    }
}
