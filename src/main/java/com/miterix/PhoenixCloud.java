package com.miterix;

import android.content.Context;

import androidx.annotation.NonNull;

import com.kore.DeviceSpy;
import com.kore.FileSystem;
import com.kore.Konsole;
import com.kore.KoreHashMap;
import com.kore.KoreTimeUnit;
import com.kore.interfaces.LogSentListener;
import com.kore.networkutil.NetworkUtil;
import com.miterix.interfaces.PhoenixErrorListener;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Process-wide entry point. The state that matters is static; the single instance only carries
 * configuration. Before initialization, most static calls do nothing. Work that touches sessions
 * or the queue is posted to PhoenixThread so it runs in order with initialization.
 */
public class PhoenixCloud {
    public static final String VERSION = "1.0.61";
    static PhoenixCloud instance = null;
    private static boolean initialized = false;
    private static LogQueue logQueue;
    private static SessionMan sessionMan = SessionMan.getInstance();
    private static boolean localCollectionDisabled = false;
    private final boolean debug;
    private EndPoints primaryEndPoints;
    private EndPoints backupEndPoints;
    private Context context;
    private String appId;
    private String apiKey;
    private static String activeAppId;
    private static String activeApiKey;

    static private PushDeliveryStyle pushStyle;
    static private EndPoints endPoints;
    private boolean autoInitialize = true;
    private final String logsDirectory;
    private LogSentListener logSentListener;
    private boolean loadFromDiskOnStart = true;
    private boolean postOnResume = true;
    private int maxQueueSize = 12;
    private boolean validated = false;
    /**
     * Constant; while it is true, the assert blocks it guards are skipped entirely.
     */
    private static final boolean assertionsOff = true;
    private static KoreHashMap<String, EventBuilder> eventBuilders = new KoreHashMap<>();
    private static boolean pendingFocus = false;
    public static final KoreTimeUnit runtimeUploadInterval = new KoreTimeUnit(45, TimeUnit.SECONDS);
    public static final KoreTimeUnit multitaskGraceInterval = new KoreTimeUnit(60, TimeUnit.SECONDS);
    public static final KoreTimeUnit defaultGEOIPGrace = new KoreTimeUnit(30, TimeUnit.DAYS);
    /**
     * Starts as the 30-day default; startStaticSetup treats a zero value as unset.
     */
    public static final KoreTimeUnit mGeoIPRequestInterval = new KoreTimeUnit(defaultGEOIPGrace);

    /**
     * Only reached through initializeInstance, which sets up FileSystem, NetworkUtil and
     * SessionMan first. Logs are kept under "<filesDir>/fnx/logs".
     */
    private PhoenixCloud(Context context, String appId, String apiKey, boolean debugLog, EndPoints endPoints) {
        this.context = context;
        debug = debugLog;
        this.primaryEndPoints = endPoints;
        Schema.setContext(context);
        logsDirectory = context.getFilesDir() + "/fnx/logs";
        this.apiKey = apiKey;
        this.appId = appId;
        DeviceSpy.initialize(context);
        PhoenixErrorChecker.initializePhoenixCalled();
    }

    /**
     * Idempotent. localCollectionDisabled is private and nothing in this class sets it back to
     * false, so once this runs, collection stays off for the life of the process. Clearing
     * logQueue makes every method that checks it return early.
     */
    private static void shutdownLocalCollection() {
        if (localCollectionDisabled) {
            return;
        }
        localCollectionDisabled = true;
        Schema.sDimensions.release();
        Schema.removeDeviceSpyListener();
        eventBuilders.clear();
        logQueue = null;
    }

    private static void rotateSession() {
        if (logQueue == null) {
            return;
        }
        // Closing first lets the close event carry the ended session. A null result means nothing
        // was closed, and no events are queued.
        AbstractMap sessions = sessionMan.close();
        if (localCollectionDisabled || sessions == null) {
            return;
        }
        Session closedSess = (Session) sessions.get("closed");
        Session prevSess = (Session) sessions.get("prev");
        if (!assertionsOff) {
            assert closedSess != null;
            assert prevSess != null;
        }
        // The close event is queued before the start event so the two arrive in session order.
        logQueue.receive(Schema.makeSessionClose(closedSess, prevSess));
        KoreHashMap<String, Object> start = sessionMan.start();
        closedSess = (Session) start.get("start");
        prevSess = (Session) start.get("prev");
        if (!assertionsOff) {
            assert closedSess != null;
            assert prevSess != null;
            assert prevSess.closed > 0;
            assert closedSess != prevSess;
        }
        // Values are read before the map goes back to the pool, because a pooled map can be handed
        // out and refilled.
        InternalPools.returnMap(start);
        logQueue.receive(Schema.makeSessionStart(closedSess, prevSess));
    }

    /**
     * Called from initializeSdk right after initializeInstance, so instance is non-null here.
     */
    private static void startStaticSetup() {
        Schema.setupDeviceSpyListener();
        long interval = PhoenixCloud.mGeoIPRequestInterval.toMillis();
        // Zero means no interval was set, so fall back to 30 days: 30 × 86,400,000 = 2,592,000,000
        // ms.
        if (interval == 0) {
            interval = PhoenixCloud.defaultGEOIPGrace.toMillis();
        }
        Schema.requestGeoIP(interval);
        if (instance.autoInitialize) {
            instance.setupLogQueue(true);
        }
    }

    /**
     * Allocates a new builder for an event. The type list is not consulted;
     * {@link PhoenixCloud#getEventTemplate(String)} looks up event templates instead.
     *
     * @param eventName The name of the event
     * @return The new builder
     */
    @NonNull
    public static EventBuilder buildEvent(@NonNull String eventName) {
        return buildEvent(eventName, (String) null);
    }

    /**
     * Allocates a builder for the named event from the type list
     *
     * @param eventName The name of the event
     * @return The builder in use of the type list if found, otherwise a new builder with no values
     */
    @NonNull
    public static EventBuilder getEventTemplate(@NonNull String eventName) {
        // Returns the registered builder itself, so changes made to it apply to every later
        // logEvent of that name.
        EventBuilder builder = eventBuilders.get(eventName);
        if (builder != null) {
            return builder;
        }
        return new EventBuilder(eventName);
    }

    /**
     * Stops the loading from disk and posting of the queued logs.
     */
    public static void haltBackgroundProcesses() {
        if (logQueue == null) {
            return;
        }
        logQueue.stopLoadingFromDisk();
        logQueue.stopPostingQueue();
    }

    /**
     * @return Whether the library is in debug mode
     */
    public static boolean isDebug() {
        // Before initialization this returns false, so the debug-only exceptions in processEvent
        // are not thrown then.
        if (instance == null) {
            new Exception();
            return false;
        }
        return instance.debug;
    }

    /**
     * Initiates disk-pulls of queued logs immediately
     */
    public static void loadLogsOnDisk() {
        if (localCollectionDisabled || logQueue == null) {
            return;
        }
        PhoenixThread.execute(PhoenixCloud::loadLogsFromDisk);
    }

    /**
     * Logs the specified event
     *
     * @param event The name of the event to log
     */
    public static void logEvent(@NonNull String event) {
        if (localCollectionDisabled) {
            return;
        }
        // A registered template is logged as is and keeps its values for the next call.
        EventBuilder template = eventBuilders.get(event);
        if (template != null) {
            template.logNow();
        } else {
            new EventBuilder(event).logNow();
        }
    }

    /**
     * Manually initializes the SDK, optionally replacing the appID/apiKey values.
     *
     * @param appId  The Phoenix appID
     * @param apiKey The Phoenix apiKey
     */
    public static void manualInitialize(String appId, String apiKey) {
        PhoenixThread.execute(() -> {
            // Cleared first, even when the method then returns early, so setupLogQueue does not
            // stop at its initialized check. Null or empty arguments keep the values already set.
            initialized = false;
            if (localCollectionDisabled) {
                return;
            }
            if (instance == null) {
                return;
            }
            if (appId != null && !appId.isEmpty()) {
                instance.appId = appId;
            }
            if (apiKey != null && !apiKey.isEmpty()) {
                instance.apiKey = apiKey;
            }
            instance.initializeLogQueue();
        });
    }

    /**
     * Convenience call for the internal library logging to notify registered listeners of the SDK
     */
    public static void notifyLogsSent() {
        // Requires initialization; with no instance this throws NullPointerException.
        LogSentListener listener = instance.logSentListener;
        if (listener != null) {
            listener.onLogsSent();
        }
    }

    /**
     * Notifies the library of focus changes when the lifecycle observer is not registered.
     * Gaining focus starts a session; losing it pauses the session and writes the queued logs
     * to disk.
     *
     * @param focused Whether the owning application is in focus
     */
    public static void onFocusChanged(boolean focused) {
        // When the lifecycle observer is registered, it drives foreground and background itself.
        // Handling focus here as well would start or pause sessions twice.
        if (PhoenixLifecycleObserver.isRegistered()) {
            return;
        }
        Konsole.d("PhoenixCloud", "onFocusChanged " + focused);
        PhoenixCloud phoenixCloud = instance;
        if (phoenixCloud == null) {
            if (focused) {
                pendingFocus = true;
                new Exception();
            } else {
                pendingFocus = false;
                new Exception();
            }
            return;
        }
        if (focused) {
            PhoenixThread.execute(phoenixCloud::onForeground);
        } else {
            PhoenixThread.execute(PhoenixCloud::onBackground);
        }
    }

    /**
     * Closes the session, writes the queued logs to disk and disables further collection.
     */
    public static void onQuitting() {
        if (localCollectionDisabled) {
            return;
        }
        // The session is closed before the queue is flushed. The queue is written to disk before
        // the reference is dropped, so queued events outlive the process.
        sessionMan.close();
        if (logQueue != null) {
            logQueue.stopLoadingFromDisk();
            logQueue.stopPostingQueue();
            logQueue.blitToDisk(false);
            logQueue = null;
        }
        localCollectionDisabled = true;
    }

    /**
     * This is a method that will allow for the caller to supply an override value for the item. In
     * this scenario this method will automatically force an async thread call to apply that Callable
     * to the schema item. Instead use {@link #overrideSchemaValue(Schema.Base, Callable, boolean)}
     *
     * @param item The schema item to override
     * @param func A callable that returns an object which is applied to the schema item
     */
    public static void overrideSchemaValue(Schema.Base item, Callable<Object> func) {
        overrideSchemaValue(item, func, true);
    }

    /**
     * See {@link #overrideSchemaValue(Schema.Base, Callable)}
     *
     * @param item  The schema item to override
     * @param obj   The object to assign to the schema item override.
     */
    public static void overrideSchemaValue(Schema.Base item, @Nullable Object obj) {
        applySchemaOverride(item, obj, true);
    }

    /**
     * Drops any recorded logs from memory and disk and disables the collection of data locally.
     */
    public static void panic() {
        // Loading and posting stop before the drop so no background task refills or sends the
        // queue while it is cleared.
        if (logQueue != null) {
            logQueue.stopLoadingFromDisk();
            logQueue.stopPostingQueue();
            logQueue.drop();
        }
        disableLocalCollection();
    }

    /**
     * Only the first call takes effect; later calls, even with another appId, keep the existing
     * instance.
     */
    private static void initializeInstance(@NonNull Context context, @NonNull String appId, @NonNull String apiKey, boolean debugLog, EndPoints endPoints) {
        if (instance == null) {
            Konsole.d("PhoenixCloud", "INIT " + appId + " ");
            AppInfo.setAppID(appId);
            FileSystem.setContext(context);
            NetworkUtil.initialize(context);
            SessionMan.getInstance().initialize(context, context.getFilesDir() + "/fnx/sessions2");
            instance = new PhoenixCloud(context, appId, apiKey, debugLog, endPoints);
        }
    }

    /**
     * Directs the queue logic to force a POST of the logs immediately.
     */
    public static void sendLogsNow() {
        sendLogsNow(EgressFailurePolicy.FAILURE_POLICY_DEFAULT);
    }

    public static void startPeriodicUploading() {
        if (localCollectionDisabled) {
            return;
        }
        // Uploading needs a queue whose endpoints reported they can send.
        if (!initialized) {
            return;
        }
        if (logQueue != null) {
            logQueue.startPostingQueue(endPoints);
        }
    }

    private static void processEvent(EventBuilder builder) {
        // onQuitting may drop the queue from another thread, so this event keeps the one it saw.
        LogQueue queue = logQueue;
        if (queue == null) {
            if (isDebug()) {
                throw new RuntimeException("Phoenix not yet initialized");
            }
            return;
        }
        if (builder == null || builder.getEventName() == null) {
            if (isDebug()) {
                throw new RuntimeException("event name is empty");
            }
        }
        if (localCollectionDisabled) {
            if (isDebug()) {
                "Discarding log event : ".concat(builder.getEventName()).concat(
                        ",local collection has been disabled"
                );
            }
            return;
        }
        // incrementEventCount gives each event its number within the session.
        KoreHashMap<String, Object> pre = Schema.makeEvent(builder, sessionMan.incrementEventCount());
        // Templates are reused, so only one-off builders return their attribute and dimension maps
        // to the pool, after makeEvent has read them.
        if (!builder.isTemplate()) {
            InternalPools.maybeReturn(builder.getAttributes());
            InternalPools.maybeReturn(builder.getDimensions());
        }
        queue.receive(pre);
    }

    private static void applySchemaOverride(Schema.Base item, @Nullable Object obj, boolean async) {
        if (PhoenixCloud.localCollectionDisabled) {
            return;
        }
        if (async) {
            // Async overrides run on PhoenixThread after whatever is already queued there.
            PhoenixThread.execute(() -> overrideBaseValue(item, obj));
        } else {
            Schema.overrideBase(item, obj);
        }
    }

    /**
     * Runs again on each foreground until it succeeds; once initialized is true, later calls
     * return at once.
     */
    private void setupLogQueue(boolean startNow) {
        if (localCollectionDisabled) {
            initialized = false;
            return;
        }
        if (initialized) {
            return;
        }
        // An empty appId, or one beginning with "-", is replaced by the value AppInfo holds.
        if (appId.isEmpty() || appId.startsWith("-")) {
            activeAppId = AppInfo.getAppId();
        } else {
            activeAppId = appId;
        }
        if (isDebug()) {
            if (primaryEndPoints != null) {
                primaryEndPoints.preValidateURIs();
            }
            if (backupEndPoints != null) {
                backupEndPoints.preValidateURIs();
            }
        }
        // An invalid id or key leaves initialized false and no queue, so event calls find logQueue
        // null and return.
        if (!isValidAppId(activeAppId)) {
            return;
        }
        if (!isValidKey(apiKey)) {
            return;
        }
        activeApiKey = apiKey;
        endPoints = primaryEndPoints;
        endPoints.setKey(apiKey);
        // initialized follows canSend, but the queue is created either way, so events are
        // collected before the endpoints can send.
        initialized =  endPoints.canSend();
        // The first call that gets this far creates the LogQueue; later calls keep it.
        if (logQueue == null) {
            logQueue = new LogQueue(logsDirectory, runtimeUploadInterval.toMillis(), maxQueueSize);
        }
    }

    /**
     * Runs on PhoenixThread. The session starts before the queue is set up so the session events
     * below have a session to refer to.
     */
    final void onForeground() {
        if (localCollectionDisabled) {
            return;
        }
        Session previous = sessionMan.getPreviousSession();
        KoreHashMap<String, Object> map = sessionMan.start();
        Session current = (Session) map.get("start");
        Session recentlyClosed = (Session) map.get("prev");
        InternalPools.returnMap(map);
        // Saving is delayed by 1000 ms, off the path of the resume itself.
        PhoenixThread.execute(PhoenixCloud::saveSessions, 1000);
        PhoenixErrorChecker.startSessionCalled(current);
        PhoenixErrorChecker.checkAfterMultiTaskInSession(current);
        if (Schema.hasBeaverIssue()) {
            Schema.initBaseLog(context);
        }
        if (autoInitialize) {
            setupLogQueue(true);
        }
        // Without a working upload setup, the new session still exists, but no session events are
        // queued.
        if (!initialized) {
            return;
        }
        if (loadFromDiskOnStart) {
            logQueue.startLoadingFromDisk();
        }
        if (postOnResume) {
            Konsole.e("PhoenixCloud", "startPostingQueue afterMultitaskIn");
            logQueue.setCanSendFreely(true);
            logQueue.startPostingQueue(endPoints);
        }
        // a closed previous session is reported together with the new session's start
        if (current != recentlyClosed) {
            // A previous session with a close time above zero has ended, so its close event is
            // queued before the new start. Otherwise only the start is reported.
            if (recentlyClosed == null || recentlyClosed.getClosedAt() <= 0L) {
                logQueue.receive(Schema.makeSessionStart(current, recentlyClosed));
            } else {
                logQueue.receive(Schema.makeSessionClose(recentlyClosed, previous));
                logQueue.receive(Schema.makeSessionStart(current, recentlyClosed));
            }
        }
    }

    static void onBackground() {
        if (localCollectionDisabled) {
            return;
        }
        // Posting stops first so no upload runs while the queue is written to disk.
        if (logQueue != null) {
            logQueue.setCanSendFreely(false);
            logQueue.stopPostingQueue();
            logQueue.stopPostRoutine();
        }
        try {
            // Pausing and the disk write are guarded together. A failure goes to the error
            // listener with session details instead of reaching the caller.
            sessionMan.pause(true);
            if (logQueue != null) {
                logQueue.blitToDisk(false);
                // Resetting lets the next foreground load from disk again.
                logQueue.resetLoadFromDisk();
            }
        } catch (Exception e) {
            String location = "beforeMultitaskOut";
            String details = sessionMan.toString() + "\n" + PhoenixErrorChecker.getDetails();
            PhoenixErrorChecker.onException(location, details, e);
        }
    }

    protected void onEnable() {
        if (autoInitialize) {
            DeviceSpy.initialize(context);
            initializeLogQueue();
        }
    }

    protected void onValidate() {
        if (autoInitialize) {
            validated = true;
        }
        if (appId == null || appId.isEmpty()) {
            appId = AppInfo.getAppId();
        }
    }

    /**
     * Creates an event builder. When a template name is given, the builder is cloned from the
     * template registered under the event name, if there is one.
     *
     * @param eventName    The destination name of the event
     * @param templateName When non-null, the registered template is used
     * @return The cloned template builder, otherwise a new builder
     */
    public static EventBuilder buildEvent(@NonNull String eventName, @Nullable String templateName) {
        // The lookup uses eventName; templateName only decides whether a lookup happens at all.
        if (templateName != null) {
            EventBuilder template = eventBuilders.get(eventName);
            if (template != null) {
                return template.makeClone(eventName);
            }
        }
        return new EventBuilder(eventName);
    }

    /**
     * This is a method that will allow for the caller to supply an override value for the item,
     * applied either on the Phoenix thread or immediately.
     *
     * @param item  The schema item to override
     * @param func  A callable that returns an object which is applied to the schema item
     * @param async Whether to apply the override on the Phoenix thread
     */
    public static void overrideSchemaValue(Schema.Base item, Callable<Object> func, boolean async) {
        if (localCollectionDisabled) {
            return;
        }
        if (async) {
            PhoenixThread.execute(() -> applyCallableOverride(item, func));
        } else {
            Schema.overrideBase(item, func);
        }
    }

    /**
     * Posts the queued logs now, using the given failure policy.
     */
    public static void sendLogsNow(EgressFailurePolicy failurePolicy) {
        if (localCollectionDisabled) {
            return;
        }
        if (logQueue == null) {
            return;
        }
        logQueue.postQueueNow(endPoints, failurePolicy);
    }

    /**
     * Posting stops before the interval changes, so the restart uses the new interval.
     */
    public static void startPeriodicUploading(long interval) {
        if (localCollectionDisabled) {
            return;
        }
        if (!initialized) {
            return;
        }
        if (logQueue != null) {
            logQueue.stopPostingQueue();
            logQueue.setPostInterval(interval);
            logQueue.startPostingQueue(endPoints);
        }
    }

    /**
     * Creates an event builder that inherits attributes and dimensions from the supplied template
     *
     * @param eventName The destination name of the event
     * @param template  The builder used to inherit from
     * @return The builder that is template agnostic except for the event name
     */
    public static EventBuilder buildEvent(@NonNull String eventName, EventBuilder template) {
        // template must be non-null. A template without an event name yields a fresh builder.
        if (template.getEventName() != null) {
            return template.makeClone(eventName);
        }
        return new EventBuilder(eventName);
    }

    /**
     * Templates are not consulted; only the given attributes are used.
     */
    public static void logEvent(@NonNull String event, @Nullable Map<String, Object> attributes) {
        if (localCollectionDisabled) {
            return;
        }
        new EventBuilder(event, attributes).logNow();
    }

    private static void saveSessions() {
        sessionMan.save();
    }

    private static void loadLogsFromDisk() {
        logQueue.startLoadingFromDisk();
    }

    private void initializeLogQueue() {
        setupLogQueue(false);
    }

    /**
     * Stops any further logging.
     */
    public static void disableLocalCollection() {
        // Asynchronous: collection stops only when this task runs on PhoenixThread, after any work
        // posted earlier.
        PhoenixThread.execute(PhoenixCloud::shutdownLocalCollection);
    }

    public static long getBirthDay() {
        return sessionMan.getBirthDay();
    }

    public static EndPoints getEndpoints() {
        return endPoints;
    }

    /**
     * @return The singleton instance
     */
    public static PhoenixCloud getInstance() {
        return instance;
    }

    public static Session getLastSession() {
        return sessionMan.getPreviousSession();
    }

    protected static LogQueue getLogQueue() {
        return logQueue;
    }

    /**
     * Returns a record of the last preference sent to {@link #notifyPushPreference(PushDeliveryStyle)}
     *
     * @return The last sent preference
     */
    public static PushDeliveryStyle getPushStyle() {
        return pushStyle;
    }

    public static Session getThisSession() {
        return sessionMan.getCurrentSession();
    }

    /**
     * @return Whether the recorded birthday is today
     */
    public static boolean isBornToday() {
        return sessionMan.isBornToday();
    }

    /**
     * @return Whether the API is initialized or not.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isLocalCollectionDisabled() {
        return localCollectionDisabled;
    }

    /**
     * @return Whether the endpoints can send logs
     */
    public static boolean isReadyToUpload() {
        // Same flag as isInitialized: true only after the endpoints reported they can send.
        return initialized;
    }

    private static void receiveEvent(EventBuilder builder) {
        processEvent(builder);
    }

    private static void overrideBaseValue(Schema.Base item, Object obj) {
        Schema.overrideBase(item, obj);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Records the notification preference for the device.
     *
     * @param style The style to associate with this client's events
     */
    public static void notifyPushPreference(PushDeliveryStyle style) {
        pushStyle = style;
    }

    private static void applyCallableOverride(Schema.Base item, Callable func) {
        Schema.overrideBase(item, func);
    }

    private static boolean isValidKey(String apiKey) {
        return apiKey != null && !apiKey.isEmpty();
    }

    /**
     * Sends the log into the processing stream for upload.
     *
     * @param builder The event
     */
    public static void receiveLogEvent(EventBuilder builder) {
        // Every event passes through PhoenixThread, so events are processed one at a time in
        // arrival order.
        PhoenixThread.execute(() -> receiveEvent(builder));
    }

    public static void setDimension(String name, Object obj) {
        Schema.sDimensions.put(name, obj);
    }

    /**
     * Receives internal errors for analytics reporting
     *
     * @param listener The listener
     */
    public static void setErrorListener(PhoenixErrorListener listener) {
        PhoenixErrorChecker.setListener(listener);
    }

    /**
     * Forces the current session to be closed and renewed.
     */
    public static void turnoverSession() {
        PhoenixThread.execute(PhoenixCloud::rotateSession);
    }

    /**
     * An empty appId is rejected.
     */
    private static boolean isValidAppId(String appId) {
        return !appId.isEmpty();
    }

    public String getClientVersion() {
        return VERSION;
    }

    /**
     * The builder used to initialize the library. This builder will set up the api keys and app ID
     * used for all client-server traffic
     */
    public static class Builder {
        private KoreHashMap<Schema.Base, Object> schemaOverrides;
        private boolean staticEventsEnabled;
        private Debugger.DebugLogListener debugListener;
        private boolean debugMode = false, testEndPoint = false;

        /**
         * The test endpoint set wins over debug mode. Debug mode uses the test send URLs with the
         * regular EndPoints class.
         */
        private EndPoints buildEndPoints() {
            if (testEndPoint) {
                return  new EndPointsTest("https://api.analytics-service.example/analytics/verifyApiKey",
                        "https://api.analytics-service.example/analytics/sendTest",
                        "https://api.analytics-service.example/analytics/sendBatchTest",
                        "https://api.analytics-service.example/analytics/getBirthdate");
            }
            if (debugMode) {
                return new EndPoints("https://api.analytics-service.example/analytics/verifyApiKey",
                        "https://api.analytics-service.example/analytics/sendTest",
                        "https://api.analytics-service.example/analytics/sendBatchTest",
                        "https://api.analytics-service.example/analytics/getBirthdate");
            }
            return new EndPoints("https://api.analytics-service.example/analytics/verifyApiKey",
                    "https://api.analytics-service.example/analytics/sendRawData",
                    "https://api.analytics-service.example/analytics/sendRawDataBatch",
                    "https://api.analytics-service.example/analytics/getBirthdate");
        }

        /**
         * Runs on PhoenixThread. The debug listener is set first so initialization output reaches
         * it. The instance must exist before startStaticSetup, which dereferences it. The
         * lifecycle listener is attached last so replayed events find an instance.
         */
        private void initializeSdk(Context context, String appId, String apiKey) {
            if (debugListener != null) {
                Debugger.listener = debugListener;
            }
            PhoenixTime.initialize(context);
            initializeInstance(context, appId, apiKey, debugMode, buildEndPoints());
            if (staticEventsEnabled) {
                startStaticSetup();
            }
            for (Schema.Base item : schemaOverrides.keySet()) {
                Object override = schemaOverrides.get(item);
                // This already runs on PhoenixThread, so overrides are applied at once rather than
                // posted behind other work.
                applySchemaOverride(item, override, false);
            }
            if (PhoenixLifecycleObserver.isRegistered()) {
                PhoenixLifecycleObserver.setListener(new PhoenixCloudLifecycleListener(this));
                // Replays a resume or stop that arrived before the listener existed.
                PhoenixLifecycleObserver.triggerPendingStates();
            }
            if (pendingFocus) {
                pendingFocus = false;
                instance.onForeground();
            }
        }

        /**
         * Starts PhoenixThread so build and later static calls have a thread to post to.
         */
        private Builder() {
            PhoenixThread.initialize();
            this.schemaOverrides = new KoreHashMap<>();
        }

        /**
         * Initializes the library on the Phoenix thread.
         *
         * @param context          The context to use
         * @param appId            The appId
         * @param clientSideApiKey The apiKey associated with the appId
         */
        public void build(@NonNull Context context, @NonNull String appId, @NonNull String clientSideApiKey) {
            PhoenixThread.execute(() -> initializeSdk(context, appId, clientSideApiKey));
        }

        /**
         * Use this to set the values to override the cached ones in the schema
         *
         * @param key   The property to be overrode
         * @param value The value to be overrode
         * @return The builder
         */
        public Builder overrideSchemaValue(Schema.Base key, Object value) {
            schemaOverrides.put(key, value);
            return this;
        }

        /**
         * @param listener the debugging listener
         * @return The builder
         */
        public Builder setDebugListener(Debugger.DebugLogListener listener) {
            debugListener = listener;
            return this;
        }

        /**
         * Use this to set up the library to use the test endpoints
         *
         * @param enable Whether to enable debug mode or not
         * @return The builder
         *
         */
        public Builder setDebugMode(boolean enable) {
            debugMode = enable;
            return this;
        }

        /**
         * Use this to set up an error handler for internal errors
         *
         * @param listener The listener
         * @return The builder
         */
        public Builder setErrorListener(PhoenixErrorListener listener) {
            // Takes effect immediately, not when build runs.
            PhoenixErrorChecker.setListener(listener);
            return this;
        }

        /**
         * @param enable Whether to use the test endpoint set
         * @return The builder
         */
        public Builder setTestEndPoint(boolean enable) {
            testEndPoint = enable;
            return this;
        }

        /**
         * @param enable    Whether to use the device spy to record events and actions done on the
         *                  Android hardware
         * @return The builder
         */
        public Builder setupStaticEvents(boolean enable) {
            staticEventsEnabled = enable;
            return this;
        }
    }

}
