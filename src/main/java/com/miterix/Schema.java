/*
 * Builds the key/value maps that record session starts ("s"), session closes ("c") and custom
 * events ("e"). Every log begins in makeBaseLog, which takes a pooled map and copies in the static
 * values from sBaseLog. Before initBaseLog has run, it instead parks the map in pendingBaseLogs so
 * those values are added later. makeBaseLog then evaluates the dynamic callables and stamps type
 * and time, and the make* methods add their own fields and the shared dimensions. sBaseLog is
 * filled by initBaseLog, changed by overrideBase, and updated by device-property callbacks once
 * setupDeviceSpyListener has registered the listener.
 */
package com.miterix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.kore.DeviceSpy;
import com.kore.FileSystemAsync;
import com.kore.Konsole;
import com.kore.KoreHashMap;
import com.kore.core.SystemInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;

public class Schema {

    /**
     * Fields carried by every log. wireName is the map key, and the code numbers continue through
     * the enums below.
     */
    public enum Base {
        ADVERTISING_ID(1, "advertising_id"),
        ANDROID_ID(2, "android_id"),
        APP_VER(3, "app_ver"),
        AT(4, "at"),
        AT_MILLIS(5, "at_millis"),
        BIRTH_DATE(6, "birth_date"),
        BRAND(7, "brand"),
        BROWSER(8, "browser"),
        BUNDLE_ID(9, "bundle_id"),
        CARRIER(10, "carrier"),
        CITY_NAME(11, "city_name"),
        COUNTRY(12, "country"),
        DATA_CONN(13, "data_conn"),
        DEVICE_NEW(14, "device_new"),
        DEVICE_TIMEZONE(15, "device_timezone"),
        DEVICE_UUID(16, "device_uuid"),
        GOOGLE_ADVERTISING_ID(17, "google_advertising_id"),
        HAS_PUSH(18, "has_push"),
        INSTALL_UUID(19, "install_uuid"),
        LANGUAGE(20, "language"),
        LIBRARY_VER(21, "library_ver"),
        LIMIT_ADVERTISING(22, "limit_advertising"),
        MODEL(23, "model"),
        OS_VER(24, "os_ver"),
        PLATFORM(25, "platform"),
        PUSH_STATUS(26, "push_status"),
        REGION(27, "region"),
        SESSION_UUID(28, "session_uuid"),
        TYPE(29, "type"),
        USER_TYPE(30, "user_type"),
        UUID(31, "uuid");

        private int code;
        private String wireName;

        Base(int code, String wireName) {
            this.code = code;
            this.wireName = wireName;
        }

        public String getName() {
            return wireName;
        }
    }

    public enum Event {
        NAME(32, "name"),
        NTH(33, "nth");

        private int code;
        private String wireName;

        Event(int code, String wireName) {
            this.code = code;
            this.wireName = wireName;
        }

        public String getName() {
            return wireName;
        }
    }

    /**
     * Keys written by makeSessionStart. The last_* and sec_since keys appear only when a
     * non-default prior session exists.
     */
    public enum SessionStart {
        FIRST_SESSION_TODAY(34, "first_session_today"),
        LAST_SESSION_ENDED(35, "last_session_ended"),
        LAST_SESSION_STARTED(36, "last_session_started"),
        SEC_SINCE_LAST_SESSION(37, "sec_since_last_session"),
        SESSION_STARTED(38, "session_started");

        private int code;
        private String wireName;

        SessionStart(int code, String wireName) {
            this.code = code;
            this.wireName = wireName;
        }

        public String getName() {
            return wireName;
        }
    }

    /**
     * SESSION_ENDED and SESSION_STARTED reuse the codes and wire names of SessionStart's
     * LAST_SESSION_ENDED and LAST_SESSION_STARTED. Close logs therefore write the same
     * last_session_* keys, filled from the prior session.
     */
    public enum SessionClose {
        CLOSED_AT(39, "closed_at"),
        SESSION_ENDED(35, "last_session_ended"),
        SESSION_STARTED(36, "last_session_started"),
        TOTAL_SESSION_SEC(42, "total_session_sec");

        private int code;
        private String wireName;

        SessionClose(int code, String wireName) {
            this.code = code;
            this.wireName = wireName;
        }

        public String getName() {
            return wireName;
        }
    }

    /**
     * CUSTOM holds an event's non-null attributes; CUSTOM_DIMENSIONS holds the shared dimension
     * map that is added to every log of all three kinds.
     */
    public enum Extras {
        CUSTOM(43, "custom"),
        CUSTOM_DIMENSIONS(44, "custom_dimensions");

        private int code;
        private String wireName;

        Extras(int code, String wireName) {
            this.code = code;
            this.wireName = wireName;
        }

        public String getName() {
            return wireName;
        }
    }

    /**
     * Keys whose values are computed again for every log. getDynamicBase builds this lazily, so
     * overrideBase can edit it before any log exists.
     */
    protected static KoreHashMap<String, Callable<Object>> sDynamicBase = null;
    /**
     * makeEvent merges each builder's dimensions into this map and the code here never removes
     * them, so they stay in all later logs.
     */
    protected static DimensionMap sDimensions = new DimensionMap();
    protected static KoreHashMap<String, Object> sBaseLog = new KoreHashMap<>();

    // logs made before initBaseLog; they get the base values once it runs
    private static List<KoreHashMap<String, Object>> pendingBaseLogs = new ArrayList<>();
    private static String geoIpCountry;
    /**
     * Needed by the data_conn callable; initBaseLog(Context) and setContext set it.
     */
    private static Context appContext;

    private static final int customLimit = (int) (Extras.CUSTOM.code * 1.3f);

    /**
     * uuid is listed here and is also a static key set by initBaseLog. makeBaseLog puts dynamic
     * values after the static copy, so the dynamic value is written last.
     */
    private static KoreHashMap<String, Callable<Object>> getDynamicBase() {
        if (null == sDynamicBase) {
            sDynamicBase = new KoreHashMap<>();
            sDynamicBase.put(Base.DATA_CONN.wireName, Schema::getDataConnection);
            sDynamicBase.put(Base.HAS_PUSH.wireName, Schema::hasPush);
            sDynamicBase.put(Base.LIMIT_ADVERTISING.wireName, Schema::isLimitAdvertising);
            sDynamicBase.put(Base.PUSH_STATUS.wireName, Schema::getPushStatus);
            sDynamicBase.put(Base.UUID.wireName, Schema::generateUuid);
        }

        return sDynamicBase;
    }

    public static void requestGeoIP(final long limitAge) {
        if (null != geoIpCountry) {
            return;
        }
        // Returns at once if a country is already held or if fetchIfStale gives no future.
        // Otherwise the listener and the callback both run on FileSystemAsync's executor once the
        // fetch completes.
        final ListenableFuture<String> geoFetch = DeviceSpy.GeoIP.fetchIfStale(limitAge);
        if (null == geoFetch) {
            return;
        }
        final Runnable listener = new Runnable() {
            @Override
            public void run() {
                geoIpCountry = null;
            }
        };

        final ListeningExecutorService s = FileSystemAsync.executorService;
        geoFetch.addListener(listener, s);

        Futures.addCallback(geoFetch, new FutureCallback<String>() {
            @Override
            public void onSuccess(@Nullable String s) {
                geoIpCountry = s;
            }

            @Override
            public void onFailure(@NonNull final Throwable throwable) {
                Objects.toString(throwable);
                Objects.toString(throwable);
            }
        }, s);
    }

    public static void initBaseLog(final Context context) {
        // The context is stored before the base values are built, so data_conn can be computed
        // from here on; the flag passed on is false.
        appContext = context;
        initBaseLog(context, false);
    }

    @Nonnull
    public static KoreHashMap<String, Object> makeBaseLog(final String eventType, final Date logDate) {
        final KoreHashMap<String, Object> baseLog = InternalPools.getMap();
        // Until initBaseLog runs, the map is remembered and returned without static values, and
        // initBaseLog unions sBaseLog into it later. After that, the static values are copied
        // straight in.
        if (null != pendingBaseLogs) {
            pendingBaseLogs.add(baseLog);
        } else {
            baseLog.union(sBaseLog);
        }

        for (final Map.Entry<String, Callable<Object>> entry : getDynamicBase().entrySet()) {
            try {
                // call() runs twice for each key: once to skip a null result and once for the
                // stored value, so the value kept comes from the second call. An exception, such
                // as data_conn with no appContext, is logged and that key is left out.
                if (null == entry.getValue() || null == entry.getValue().call()) {
                    continue;
                }
                baseLog.put(entry.getKey(), entry.getValue().call());
            } catch (Exception e) {
                Konsole.e("com.miterix.Schema", "makeBaseLog error", e);
            }
        }

        baseLog.put(Base.TYPE.wireName, eventType); // s, c, e
        // formatTimestamp renders GMT text, for example Date(0) gives "1970-01-01 00:00:00 +0000";
        // at_millis keeps the raw epoch milliseconds.
        baseLog.put(Base.AT.wireName, formatTimestamp(logDate));
        baseLog.put(Base.AT_MILLIS.wireName, logDate.getTime());

        return baseLog;
    }

    @Nonnull
    public static KoreHashMap<String, Object> makeSessionStart(final Session newSession, final Session priorSession) {

        final long now = newSession.getLastNow();
        final Date logDate = new Date(now);

        final KoreHashMap<String, Object> log = makeBaseLog("s", logDate);

        log.put(Base.SESSION_UUID.wireName, newSession.ID);

        // True when there is no prior session, or when the prior session first started before
        // newSession.getToday(). A default prior session still counts here even though it adds no
        // last_* fields.
        final boolean firstSessionToday = null == priorSession || priorSession.getFirstStart() < newSession.getToday();
        log.put(SessionStart.FIRST_SESSION_TODAY.wireName, firstSessionToday);
        // Unlike the other session times, this value stays in milliseconds.
        log.put(SessionStart.SESSION_STARTED.wireName, (Number) newSession.getFirstStart());

        if (null != priorSession && !priorSession.isDefault()) {
            log.put(SessionStart.LAST_SESSION_ENDED.wireName, toSeconds(priorSession.getClosedAt()));
            log.put(SessionStart.LAST_SESSION_STARTED.wireName, toSeconds(priorSession.getFirstStart()));

            // The gap runs from the prior close to the new start: a start of 10,000,000 and a
            // close of 9,400,000 give 600,000 ms, which is logged as 600.
            final long sessionGap = newSession.getFirstStart() - priorSession.getClosedAt();
            log.put(SessionStart.SEC_SINCE_LAST_SESSION.wireName, toSeconds(sessionGap));
        }

        addCustomDimensions(log);

        return log;
    }

    @Nonnull
    public static KoreHashMap<String, Object> makeSessionClose(final Session theSession, final Session priorSession) {
        final long closedAt = theSession.getClosedAt();
        final Date logDate = new Date(closedAt);

        final KoreHashMap<String, Object> log = makeBaseLog("c", logDate);

        log.put(Base.SESSION_UUID.wireName, theSession.ID);

        // closed_at and at come from the same date, so they hold the same text.
        log.put(SessionClose.CLOSED_AT.wireName, formatTimestamp(logDate));
        // priorSession is read without a null check here, so callers must pass one.
        log.put(SessionClose.SESSION_STARTED.wireName, toSeconds(priorSession.getFirstStart()));
        log.put(SessionClose.SESSION_ENDED.wireName, toSeconds(priorSession.getClosedAt()));

        // The milliseconds from calcDuration are truncated to seconds: 125,400 ms becomes 125.
        final long totalSessionSec = theSession.calcDuration(closedAt);
        log.put(SessionClose.TOTAL_SESSION_SEC.wireName, toSeconds(totalSessionSec));

        addCustomDimensions(log);

        return log;
    }

    @Nonnull
    public static KoreHashMap<String, Object> makeEvent(final EventBuilder builder, final int eventNth) {

        // This is the current instant. The UTC Calendar does not change the Date value, and
        // formatTimestamp renders it in GMT either way.
        final Date logDate = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
        final KoreHashMap<String, Object> log = makeBaseLog("e", logDate);
        log.put(Event.NAME.wireName, builder.getEventName());
        log.put(Event.NTH.wireName, eventNth);
        log.put(Base.SESSION_UUID.wireName, PhoenixCloud.getThisSession().ID);

        // Null attribute values are dropped; if every value is null, custom is still added as an
        // empty map.
        if (null != builder.getAttributes() && !builder.getAttributes().isEmpty()) {
            final KoreHashMap<String, Object> attrs = InternalPools.getMap();
            for (final Map.Entry<String, Object> entry : builder.getAttributes().entrySet()) {
                final Object value = entry.getValue();
                if (null == value) {
                    continue;
                }

                attrs.put(entry.getKey(), value);
            }
            log.put(Extras.CUSTOM.wireName, attrs);
        }

        // The builder's dimensions are merged before addCustomDimensions runs, so this event and
        // every later log include them.
        if (null != builder.getDimensions()) {
            for (final Map.Entry<String, Object> entry: builder.getDimensions().entrySet()) {
                sDimensions.put(entry.getKey(), entry.getValue());
            }
        }

        addCustomDimensions(log);

        return log;
    }

    private static void addCustomDimensions(final KoreHashMap<String, Object> map) {
        // Reads sDimensions at call time, so each log gets the dimensions that exist when it is
        // built.
        final Object dims = sDimensions.makeUntrackedMap();
        map.put(Extras.CUSTOM_DIMENSIONS.wireName, dims, false);
    }

    private static long toSeconds(final long milliseconds) {
        // Integer division truncates: 1,999 ms gives 1.
        return milliseconds / 1000;
    }

    private static Object getDataConnection() throws Exception {
        // With a null appContext this throws; makeBaseLog catches that and omits data_conn.
        return getNetworkType(appContext);
    }

    private static Object hasPush() throws Exception {
        // True for every push style except PUSH_DELIVERY_STYLE_DISABLED.
        return PushDeliveryStyle.PUSH_DELIVERY_STYLE_DISABLED != PhoenixCloud.getPushStyle();
    }

    private static Object isLimitAdvertising() throws Exception {
        return DeviceSpy.isAdTrackingLimited();
    }

    private static Object getPushStatus() throws Exception {
        return PhoenixCloud.getPushStyle().getValue();
    }

    private static Object generateUuid() throws Exception {
        return UUID.randomUUID().toString();
    }

    private static String formatTimestamp(final Date logDate) {
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads. Because the zone is GMT, the offset always prints as +0000.
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(logDate);
    }

    private static String getNetworkType(final Context context) {
        // Gives "none" with no active network, "wifi" or "cellular" for those two types, and
        // "unknown" for any other type, such as TYPE_ETHERNET.
        String type = "none";
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    type = "wifi";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    type = "cellular";
                    break;
                default:
                    type = "unknown";
            }
        }
        return type;
    }

    /**
     * Overrides the static value of a registered base with the given one. If null is given, the value
     * will not be recorded at all.
     */
    public static void overrideBase(final Base keyName, final Object newVal) {
        // A null value also drops the key from the dynamic table. A non-null value only sets the
        // static entry, so an existing dynamic callable for that key is still put after it in
        // makeBaseLog.
        final String name = keyName.wireName;
        if (null == newVal) {
            sBaseLog.unmap(name);
            getDynamicBase().unmap(name);
        } else {
            sBaseLog.put(name, newVal);
        }
    }

    /**
     * Registers a dynamically calculated value for a base, replacing its static value. A null Callable is ignored.
     */
    public static void overrideBase(final Base keyName, final Callable<Object> newVal) {
        final String name = keyName.wireName;
        // Removing the static entry leaves the callable as the only source for the key.
        if (null != newVal) {
            sBaseLog.unmap(name);
            getDynamicBase().put(name, newVal);
        }
    }

    public static void initBaseLog(final Context context, final boolean ignoreExisiting) {

        // Every put gets the flag, and the union into pending logs below uses the same flag.
        sBaseLog.put(Base.LIBRARY_VER.wireName, "1.0.61", ignoreExisiting);
        sBaseLog.put(Base.APP_VER.wireName, SystemInfo.getVersionName(context), ignoreExisiting);
        sBaseLog.put(Base.PLATFORM.wireName, "Android", ignoreExisiting);
        sBaseLog.put(Base.BUNDLE_ID.wireName, SystemInfo.getPackageName(context), ignoreExisiting);
        // Birth date and device_new are read from the SessionMan singleton at the moment of the
        // call.
        sBaseLog.put(Base.BIRTH_DATE.wireName, Long.valueOf(SessionMan.getInstance().getBirthDay()), ignoreExisiting);
        sBaseLog.put(Base.DEVICE_NEW.wireName, SessionMan.getInstance().isBornToday(), ignoreExisiting);

        final String adid = DeviceSpy.getIDFA();
        // One advertising id fills both advertising_id and google_advertising_id.
        sBaseLog.put(Base.ADVERTISING_ID.wireName, adid, ignoreExisiting);
        sBaseLog.put(Base.GOOGLE_ADVERTISING_ID.wireName, adid, ignoreExisiting);

        sBaseLog.put(Base.BRAND.wireName, DeviceSpy.getBrand(), ignoreExisiting);
        sBaseLog.put(Base.BROWSER.wireName, DeviceSpy.getBrowser(), ignoreExisiting);
        sBaseLog.put(Base.CARRIER.wireName, DeviceSpy.getCarrier(), ignoreExisiting);

        sBaseLog.put(Base.COUNTRY.wireName, DeviceSpy.getCountryISOString(), ignoreExisiting);
        sBaseLog.put(Base.DEVICE_TIMEZONE.wireName, Long.valueOf(DeviceSpy.getTimezoneOffset().getValue()), ignoreExisiting);
        sBaseLog.put(Base.INSTALL_UUID.wireName, DeviceSpy.getInstallUDID(), ignoreExisiting);

        sBaseLog.put(Base.LANGUAGE.wireName, DeviceSpy.getLanguageISOString(), ignoreExisiting);
        sBaseLog.put(Base.MODEL.wireName, DeviceSpy.getModel(), ignoreExisiting);
        sBaseLog.put(Base.UUID.wireName, DeviceSpy.getUDID(), ignoreExisiting);
        sBaseLog.put(Base.OS_VER.wireName, "" + DeviceSpy.getOSVersion(), ignoreExisiting);

        // don't leave 'null' in the base log
        sBaseLog.unmapNulls();

        if (PhoenixCloud.isDebug()) {
            Konsole.e("com.miterix.Schema", "sBaseLog : \n" + sBaseLog.toString());
        }

        // Pending logs receive the static values once. The list is then set to null, so
        // makeBaseLog copies directly from then on, hasBeaverIssue returns false, and later calls
        // skip this block.
        if (null != pendingBaseLogs) {
            for (final KoreHashMap<String, Object> log : pendingBaseLogs) {
                log.union(sBaseLog, ignoreExisiting);
            }
            pendingBaseLogs = null;
        }
    }

    public static boolean hasBeaverIssue() {
        return null != pendingBaseLogs;
    }

    public static void setContext(Context context) {
        // Sets only the context used by data_conn and builds no base values.
        appContext = context;
    }

    /**
     * A single fixed instance, so removeDeviceSpyListener removes exactly the listener that
     * setupDeviceSpyListener added.
     */
    private static final DeviceSpy.LittleBirdie.PropertyListener deviceSpyListener = new DeviceSpy.LittleBirdie.PropertyListener() {
        @Override
        public void onPropertyUpdated(@NonNull final String identifier, @Nullable final Object newValue) {
            Schema.onDeviceProperty(identifier, newValue);
        }
    };

    private static void onDeviceProperty(
            @Nonnull final String identifier,
            @Nullable final Object newValue) {

        // A null property becomes an empty string, so the key holds "" instead of being removed.
        final String newVal = null != newValue ? newValue.toString() : "";

        // Identifiers not listed are ignored. The three id properties go through remap, the others
        // through put, and UDID updates install_uuid.
        switch (identifier) {
            case "Model":
                sBaseLog.put(Base.MODEL.getName(), newVal);
                break;
            case "IDFA":
                sBaseLog.remap("advertising_id", newVal);
                sBaseLog.remap("google_advertising_id", newVal);
                break;
            case "IDFV":
                sBaseLog.remap("android_id", newVal);
                break;
            case "UDID":
                sBaseLog.remap("install_uuid", newVal);
                break;
            case "Brand":
                sBaseLog.put(Base.BRAND.getName(), newVal);
                break;
            case "Carrier":
                sBaseLog.put(Base.CARRIER.getName(), newVal);
                break;
            case "CountryISOString":
                sBaseLog.put(Base.COUNTRY.getName(), newVal);
                break;
            case "LanguageISOString":
                sBaseLog.put(Base.LANGUAGE.getName(), newVal);
                break;
            case "TimeZoneOffset":
                sBaseLog.put(Base.DEVICE_TIMEZONE.getName(), newVal);
                break;
        }

    }

    public static void setupDeviceSpyListener() {
        DeviceSpy.LittleBirdie.addListener(deviceSpyListener);
    }

    public static void removeDeviceSpyListener() {
        DeviceSpy.LittleBirdie.removeListener(deviceSpyListener);
    }
}
