/*
 * Crash reporter kept as a lazily created shared instance; constructing it saves the previous
 * default uncaught-exception handler and installs its own. For the first uncaught exception of the
 * process, it builds a CrashReport, adds its text to an in-memory queue, and serializes the queue
 * to a file before handing the exception to the saved handler. sendQueuedLogs reloads that file
 * and posts each entry, and the HTTP callback either removes a log or reschedules it through the
 * Handler, up to a shared retry limit. setContext and setSerializer must be called first; without
 * them nothing is persisted and log ids stay 0.
 */
package com.alvolor.sharedlibs.crashlogger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.sharedlibs.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.ObjectSerializer;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * KaCrashLogger is a singleton that queues crash logs and sends them to the
 * server. It installs itself as the default uncaught exception handler.
 */
public class KaCrashLogger implements KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler {

    // *****************************************************************************************************************
    // region CrashReport Class

    private class CrashReport {

        /**
         * Application version name
         */
        public String buildVersion = "";

        /**
         * Date of the crash. Example: 2013-05-31 13:43:36 -0400
         */
        public String date = "";

        /**
         * Device identifier
         */
        public String uid = "";

        /**
         * Model/Hardware type of the device in use
         */
        public String model = "";

        /**
         * Description of the exception that caused the crash
         */
        public String reason = "";

        /**
         * Sequential number of the crash log
         */
        public int logId = 0;

        /**
         * The stack track associated with the exception.
         */
        public String stackTrace = "";

        /**
         * The name of the operating system on the device.
         *
         * This field is hardcoded to Android
         */
        public String systemName = "";

        /**
         * Operating system version running on the device
         */
        public String systemVersion = "";

        /**
         * The number of seconds elapsed since the crash logger was created.
         */
        public long timeSpent = 0;

        /**
         * Builds the text sent as the crashLog parameter: one "name = value;" line per field, with
         * the stack trace beginning on its own line after "stackTrace = ".
         */
        @Override
        public String toString() {

            String description = "logId = " + String.format("%d", logId) + ";";

            description += "\ndate = " + String.format("%s", date) + ";";
            description += "\nbuildVersion = " + String.format("%s", buildVersion) + ";";
            description += "\nmodel = " + String.format("%s", model) + ";";
            description += "\nsystemName = " + String.format("%s", systemName) + ";";
            description += "\nsystemVersion = " + String.format("%s", systemVersion) + ";";
            description += "\ntimeSpent = " + String.format("%s", Long.toString(timeSpent, 10)) + ";";
            description += "\nuid = " + String.format("%s", uid) + ";";
            description += "\nreason = " + String.format("%s", reason) + ";";
            description += "\nstackTrace = " + String.format("\n%s", stackTrace) + ";";

            return description;
        }
    }

    // endregion

    // *****************************************************************************************************************
    // region Private Members

    private static KaCrashLogger sharedInstance = null;

    private final String platform = "Android";

    private Context context = null;

    private String appName = null;

    private String versionName = null;

    private String deviceId = null;

    /**
     * Stays negative until setContext loads the stored counter, so nextLogId returns 0 for reports
     * made before then.
     */
    private int logId = -10;

    private ObjectSerializer serializer = null;

    /**
     * The limit and the counter are shared by all logs rather than kept per log: after five
     * delayed resends in total, no further retry is scheduled for any log.
     */
    private int maxRetryCount = 5;

    private int retryCount = 0;

    private Thread.UncaughtExceptionHandler defaultExceptionHandler = null;

    private String deviceModel = null;

    private SharedPreferences sharedPreferences = null;

    /**
     * Each entry is a map with a single "crashLog" key holding CrashReport.toString(); this list
     * is what gets written to and read from the queue file.
     */
    private ArrayList<HashMap<String, String>> queuedLogs = new ArrayList<HashMap<String, String>>();

    private long startTime = 0;

    private String systemVersion = null;

    private boolean crashedLastSession = false;

    //number of times app crashed in a session
    int crashCount = 0;
    //only log one crash per session
    int crashLimit = 1;

    /**
     * Handler() binds to the Looper of the thread that constructs the instance, so that thread
     * needs a Looper, and delayed resends run on it.
     */
    private Handler handler = new Handler();

    // endregion

    // *****************************************************************************************************************
    // region Initialization

    public KaCrashLogger() {
        queuedLogs = new ArrayList<HashMap<String, String>>();
        startTime = System.currentTimeMillis();
        systemVersion = Integer.toString(Build.VERSION.SDK_INT, 10);

        // Find the device model
        deviceModel = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // Adds the manufacturer only when the model lacks it: manufacturer "Maker" with model "M1"
        // gives "Maker M1", while model "Maker M1" stays unchanged.
        if (!deviceModel.startsWith(manufacturer)) {
            deviceModel = manufacturer + " " + deviceModel;
        }

        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Replaces the process-wide default handler for every thread as a side effect of
        // construction, so the first getSharedInstance call installs it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                handleUncaughtException(thread, exception);
            }
        });
    }

    // endregion

    // *****************************************************************************************************************
    // region Methods

    private boolean hasVersionChanged() {

        if (context == null) {
            return false;
        }

        int storedVersion = UserDefaults.getInt(context, "com.kooapp.app.versionkey");

        int newCode = 0;

        try {

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the integer build number; if the package lookup fails, newCode stays
            // 0.
            newCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            Log.printStackTrace(exception);
        }

        // A stored code that differs from the installed one, or a stored -1, saves the new code
        // and reports a change, so the check fires once after each upgrade.
        if (storedVersion == -1 || storedVersion != newCode) {

            UserDefaults.putInt(context, "com.kooapp.app.versionkey", newCode);

            return true;
        }

        return false;
    }

    private void deleteOldLogs() {

        if (hasVersionChanged()) {
            // Discards the queue file after a version change; otherwise those logs would be posted
            // with the new versionName as their version parameter.
            boolean isDeleted = context.deleteFile("kaCrashLogQueued.sav");
            Log.d("KaCrashLogger", "Old logs deleted : " + Boolean.toString(isDeleted));
        }
    }

    private String currentDateString() {

        // Locale.US keeps the digits ASCII whatever the device locale is, and the Z pattern adds
        // the numeric offset of the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss Z", Locale.US);

        return dateFormat.format(new Date());
    }

    private int nextLogId() {

        // Counts up from the value stored in preferences and persists each new id; for example, a
        // stored 4 gives this crash id 5 and saves 5. Before setContext, logId is -10 and every
        // report gets id 0.
        if (sharedPreferences != null && logId >= 0) {
            logId++;

            sharedPreferences.edit().putInt("NEXT_LOG_ID", logId).apply();

            return logId;
        } else {
            return 0;
        }
    }

    private void handleRequestError(int errorCode, HashMap crashLogData) {

        Log.e("KaCrashLogger", String.format("Crash log sending failed. " + "Request error: %d.", errorCode));
        // Retries the same map after 10 seconds, subject to the shared retry limit in
        // sendLogAfterDelay.
        sendLogAfterDelay(crashLogData, 10000);
    }

    public static String generateExceptionStackTraceString(Throwable exception) {

        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        exception.printStackTrace(writer);

        // Merge all the repeated lines into the first occurance
        String stackTrace = stringWriter.toString();
        stackTrace = removeDuplicateLines(stackTrace);

        return stackTrace;
    }

    public static KaCrashLogger getSharedInstance() {

        // Creates the instance on first use, which also installs the crash handler; every setter
        // acts on this one shared object.
        if (sharedInstance == null) {
            sharedInstance = new KaCrashLogger();
        }

        return sharedInstance;
    }

    private void handleSendResponse(HashMap crashLogData, String responseString) {

        // A 200 reply counts as success only when KaServerUtils parses the body as NoError;
        // otherwise the log is retried just like a request failure.
        KaServerUtils.KaPlatformErrorCode errorCode = KaServerUtils.getErrorCode(responseString);
        if (errorCode == KaServerUtils.KaPlatformErrorCode.NoError) {
            Log.d("KaCrashLogger", "Crash log submitted.");

            // Removal uses HashMap equality, and the queue file is then rewritten so the submitted
            // log is not sent again by the next sendQueuedLogs.
            queuedLogs.remove(crashLogData);
            saveQueuedLogs();
        } else {
            Log.w("KaCrashLogger", String.format("Crash log sending failed. Server " + "" + "" +
                    "error: %s.", responseString));
            sendLogAfterDelay(crashLogData, 10000);
        }
    }

    private void handleUncaughtException(Thread thread, Throwable exception) {

        // The check runs before crashCount is raised, so only the first crash in this process is
        // logged, while the crash flag and time are written for each crash.
        boolean canLog = canLogCrash();
        UserDefaults.putBoolean(context, "crashLastSession", true);
        UserDefaults.putLong(context, "lastCrashTime", System.currentTimeMillis());

        if (canLog) {
            crashCount++;
            // logCrash enqueues the report and saves the queue before control passes to the saved
            // previous handler.
            getSharedInstance().logCrash(exception);
            defaultExceptionHandler.uncaughtException(thread, exception);
        }
    }

    private void loadQueuedLogs() {
        if (context == null) {
            Log.e("KaCrashLogger", "Unable to setContext crash log data; context not " +
                    "set.");
            return;
        }

        if (serializer == null) {
            Log.e("KaCrashLogger", "Unable to setContext crash log data; serializer " +
                    "not set.");
            return;
        }

        // Only a non-empty list whose first element is a HashMap replaces the in-memory queue; an
        // empty, missing or different object leaves the current queue as it is.
        Object object = serializer.deserialize(context, "kaCrashLogQueued.sav");

        if (object != null && object instanceof ArrayList) {

            ArrayList arrayValue = (ArrayList) object;

            if (arrayValue.size() > 0 && arrayValue.get(0) instanceof HashMap) {
                queuedLogs = (ArrayList<HashMap<String, String>>) arrayValue;
            }
        }
    }

    private void enqueueCrashReport(CrashReport crashReport) {

        // Serialize the crash report into the hash map
        HashMap<String, String> crashData = new HashMap<String, String>();

        crashData.put("crashLog", crashReport.toString());

        addToQueue(crashData);
    }

    private void addToQueue(HashMap<String, String> crashLogData) {
        queuedLogs.add(crashLogData);
        saveQueuedLogs();
    }

    private static String removeDuplicateLines(String str) {

        // Splitting on newline-tab cuts the trace at each frame line, and the LinkedHashSet keeps
        // the first copy of each piece in order, so the pieces E, at a, at b, at a rejoin as E, at
        // a, at b.
        LinkedHashSet<String> set = new LinkedHashSet<String>(Arrays.asList(str.split("\n" + "\t")));

        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;

        for (String str2 : set) {
            if (isFirst) {
                isFirst = false;
            } else {
                builder.append("\n" + "\t");
            }

            builder.append(str2);
        }

        return builder.toString();
    }

    private void saveQueuedLogs() {

        if (context == null) {
            Log.e("KaCrashLogger", "Unable to save crash log data; context not set.");
            return;
        }

        if (serializer == null) {
            Log.e("KaCrashLogger", "Unable to save crash log data; serializer not " + "set.");
            return;
        }

        // The whole queue is written on each add or successful removal, including logs that were
        // sent but not yet confirmed.
        serializer.serialize(context, "kaCrashLogQueued.sav", queuedLogs);
    }

    public void checkLastSessionIfCrashed() {

        // Consumes the flag: only the first call after a crashing run sets crashedLastSession, and
        // the stored flag is cleared for the next run.
        if (UserDefaults.getBoolean(context, "crashLastSession")) {
            UserDefaults.putBoolean(context, "crashLastSession", false);
            crashedLastSession = true;
        }
    }

    public void logCrash(Throwable exception) {

        CrashReport cr = new CrashReport();
        // These fields come from the setters or setContext; before those run, versionName and
        // deviceId are null and appear as "null" in the report text.
        cr.buildVersion = versionName;
        cr.date = currentDateString();
        cr.uid = deviceId;
        cr.model = deviceModel;
        cr.reason = exception.toString();
        cr.logId = nextLogId();
        cr.stackTrace = generateExceptionStackTraceString(exception);
        cr.systemName = platform;
        cr.systemVersion = systemVersion;
        cr.timeSpent = getElapsedSeconds();

        enqueueCrashReport(cr);
    }

    @Override
    public void onHttpRequestComplete(boolean success, int statusCode, String
            responseString, Object data) {

        // data is the log map that sendLog passed to KaHttpRequestLoopJ.post, so any retry resends
        // that same map.
        HashMap crashLogData = (HashMap) data;

        switch (statusCode) {
            // HTTP OK (200)
            case 200:
                handleSendResponse(crashLogData, responseString);
                break;

            // Other 2xx responses (201 to 206)
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
                // These cases have no break, so after recording the status in KaErrorLog they
                // continue into the default branch, and the log is also retried.
                String msg = "response code:" + statusCode;
                KaErrorLog.getSharedInstance().logError("CrashLogger", msg);

                // HTTP error
            default:
                handleRequestError(statusCode, crashLogData);
                break;
        }
    }

    public void sendLog(final HashMap<String, String> log) {

        String crashLog = log.get("crashLog");
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("appName", appName);
        params.put("crashLog", crashLog);
        params.put("version", versionName);

        // Posts to the fixed endpoint string given here, with appName and versionName read at send
        // time, and passes the log map back as callback data.
        KaHttpRequestLoopJ.post("QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n                                                                               NjI5ODM3NUM0QzY2N0Q2OUY3RjAzODQyRjAwOThFNzY3RUIyOTc1NTFEQzM3MkZCRjQ4Q0ZENkZC\n                                                                               NjJEN0E3OUY1RTQ4RENEQkFDNTc3MzcwRUFDQkUzQTkxNUM5RENEQURDOEY3Mg==",
                true, params, log, this);
    }

    public void sendLogAfterDelay(HashMap<String, String> log, long delay) {
        // Once retryCount reaches maxRetryCount nothing is scheduled; the log stays in queuedLogs
        // and in the queue file for the next sendQueuedLogs.
        if (retryCount >= maxRetryCount) {
            Log.e("KaCrashLogger", "Max retry count");
            return;
        }

        retryCount++;
        final HashMap<String, String> log2 = log;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendLog(log2);
            }
        }, delay);
    }

    public void sendQueuedLogs() {

        // Reloads from the file first, so logs saved by an earlier crashed run are included; each
        // send is asynchronous and reports back through onHttpRequestComplete.
        loadQueuedLogs();

        if (queuedLogs.size() > 0) {
            Log.i("KaCrashLogger", String.format("Sending %d crash logs to the " + "server...", queuedLogs.size()));

            for (HashMap<String, String> log : queuedLogs) {
                sendLog(log);
            }
        } else {
            Log.i("KaCrashLogger", "No crash logs to send.");
        }
    }

    public void setContext(Context context) {

        this.context = context;

        sharedPreferences = context.getSharedPreferences("com.alvolor.sharedlibs.crashlogger.KaCrashLogger.pref", Context.MODE_PRIVATE);
        // Restores the log id counter, which is 0 when none is stored; this lifts logId from its
        // negative start so that nextLogId begins issuing ids.
        logId = sharedPreferences.getInt("NEXT_LOG_ID", 0);

        // Values set earlier through setAppPackageName or setAppVersionName are kept; only missing
        // ones come from the package info, or "" if the lookup fails.
        if (appName == null || versionName == null) {

            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException exception) {
                Log.e("KaCrashLogger", "Name not found exception on context package", exception);
            }

            if (appName == null) {
                appName = packageInfo == null ? "" : packageInfo.packageName;
            }

            if (versionName == null) {
                versionName = packageInfo == null ? "" : packageInfo.versionName;
            }
        }

        deleteOldLogs();
    }

    private long getElapsedSeconds() {

        return (System.currentTimeMillis() - startTime) / 1000;
    }

    private boolean canLogCrash() {

        if (crashCount >= crashLimit)
            return false;
        else
            return true;
    }

    public long getLastCrashTime() {
        // Reads the millisecond timestamp written by handleUncaughtException; this needs the
        // context from setContext.
        return UserDefaults.getLong(context, "lastCrashTime");
    }

    public boolean hasCrashedLastSession() {
        return this.crashedLastSession;
    }

    // endregion

    // *****************************************************************************************************************
    // region Accessors

    /**
     * Set the device identifier that will be submitted with each crash log.
     */
    public void setDeviceId(String value) {
        deviceId = value;
    }

    /**
     * Set the serializer to use for persistence of the crash log queue.
     *
     * @param value The serializer to use
     */
    public void setSerializer(ObjectSerializer value) {
        // Without a serializer, loadQueuedLogs and saveQueuedLogs only log an error, so the queue
        // exists in memory only.
        serializer = value;
    }

    public void setAppPackageName(String appName) {
        // Takes precedence over the package name from setContext, since setContext only fills an
        // appName that is still null.
        this.appName = appName;
    }

    public void setAppVersionName(String versionName) {
        this.versionName = versionName;
    }

    // endregion
}
