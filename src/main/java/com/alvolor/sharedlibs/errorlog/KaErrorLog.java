package com.alvolor.sharedlibs.errorlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.alvolor.plexiword.lib.kaUDID;
import com.alvolor.sharedlibs.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.ObjectSerializer;
import com.alvolor.sharedlibs.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Singleton that queues error reports, drops duplicates of reports already queued or already sent,
 * and saves them to FILENAME and QUEUED_FILENAME. It posts each report to the server and retries after REQUEST_TIMEOUT
 * when a send fails. HTTP results come back through onHttpRequestComplete with the log map as the
 * request context.
 */
public class KaErrorLog implements KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler{
    public boolean isDebug = false;

    public static final String TAG = "KaErrorLog";
    public static final String ERROR_LINK = "QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYyRkVBNUUyMzA3QTRFQUNFMjk0NThFMEY5\n" +
            "                                                                               NjI5ODM3NUM0QzY2N0Q2OUY3RjAzODQyRjAwOThFNzY3RUIyOTc1MEZDQkNBMzVBNzYxRUUxNjQy\n" +
            "                                                                               RTIxMjY0NEI1RkNFN0VEQkFDNTc3MzcwRUFDQkUzQTkxNUM5RENEQURDOEY3Mg==";
    /**
     * Retry delay in milliseconds as passed to Handler.postDelayed, so 10000 means 10 seconds.
     */
    public static final long REQUEST_TIMEOUT = 10000;

    private static KaErrorLog sharedInstance;

    /**
     * Set after the first load attempt that had a context and serializer, so later calls never
     * read the file again.
     */
    protected boolean didLoadLogs = false;
    /**
     * Only one save thread runs at a time. A request made during a save sets isSavingQueued, and
     * onSaveFinished then starts exactly one more save, however many requests arrived.
     */
    protected boolean isSaving = false;
    protected boolean isSavingQueued = false;

    private String appVersion = null;
    private String appPackageName = null;
    private ObjectSerializer serializer = null;
    private Context context = null;
    private boolean inBackground = false;
    private boolean sendLogsOnBackground = false;
    public static final String FILENAME = "kaErrorCached.sav";
    public static final String QUEUED_FILENAME = "kaErrorQueued.sav";

    /**
     * Logs already sent to the server.
     * Each entry is a HashMap<String, String> with the keys "error" (error name) and "description".
     */
    protected ArrayList<HashMap<String, String>> cachedLogs = new ArrayList<>();
    /**
     * A Handler built without a Looper binds to the Looper of the thread constructing this object
     * and throws if that thread has none, so the first getSharedInstance call needs such a thread.
     * Retries run on that thread.
     */
    protected Handler httpRequestHandler = new Handler();
    protected ArrayList<HashMap<String, String>> queuedLogs = new ArrayList<>();
    /**
     * Logs with a request in flight. sendQueuedLogs skips them so the same log is not posted twice
     * at once.
     */
    protected ArrayList<HashMap<String, String>> sendingLogs = new ArrayList<>();

    /**
     * The handler on which the end of a save is posted.
     */
    protected Handler saveHandler = new Handler();

    public static KaErrorLog getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new KaErrorLog();
        }
        return sharedInstance;
    }

    public void setSerializer(ObjectSerializer serializer) {
        this.serializer = serializer;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppVersionName(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSendLogsOnBackground(boolean sendLogsOnBackground) {
        this.sendLogsOnBackground = sendLogsOnBackground;
    }

    /**
     * Set Application context.
     * @param context App's context.
     */
    public void setContext(Context context) {
        this.context = context;

        // Only values not already given through the setters are filled in. If package info cannot
        // be read, each one becomes "".
        if (appPackageName == null || appVersion == null) {
            PackageInfo pinfo = null;

            try {
                pinfo = (this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                //package info stays null
            }

            if (appPackageName == null) {
                appPackageName = pinfo != null ? pinfo.packageName : "";
            }
            if (appVersion == null) {
                appVersion = pinfo != null ? pinfo.versionName : "";
            }
        }

        // Runs after appVersion is resolved because the comparison uses it. After an upgrade,
        // cachedLogs is cleared so errors already sent can be reported again for the new version.
        if (isAppVersionChanged()) {
            clearCache();
        }
    }

    /**
     * Clears the cached error logs files.
     */
    public void clearCache() {
        synchronized (this) {
            cachedLogs.clear();
        }
        if (context != null) {
            context.deleteFile(FILENAME);
        }
    }

    /**
     * Load logs from storage.
     * @return True if was able to load the logs. Otherwise false.
     */
    private boolean loadLogsFromStorage() {
        if (didLoadLogs) {
            return true;
        }
        if (this.context == null) {
            Log.e(TAG, "Unable to setContext error log data; context not set.");
            return false;
        }
        if (serializer == null) {
            Log.e(TAG, "Unable to setContext error log data; serializer not set.");
            return false;
        }
        Object obj = serializer.deserialize(context, FILENAME);

        if (obj != null) {
            // Accepted only if the stored object is a non-empty list whose first element is a
            // HashMap. Otherwise the in-memory list is kept.
            if (obj instanceof ArrayList) {
                ArrayList list = (ArrayList) obj;

                if (list.size() > 0) {
                    if (list.get(0) instanceof HashMap) {
                        cachedLogs = list;
                    }
                }
            }
        }

        obj = serializer.deserialize(context, QUEUED_FILENAME);

        if (obj != null) {
            if (obj instanceof ArrayList) {
                ArrayList list = (ArrayList) obj;

                if (list.size() > 0) {
                    if (list.get(0) instanceof HashMap) {
                        queuedLogs = list;
                    }
                }
            }
        }

        // Set even when nothing usable was stored, so an absent file counts as an empty load.
        didLoadLogs = true;
        return true;
    }

    private void enqueueLog(HashMap<String, String> log) {
        if (!loadLogsFromStorage()) {
            Log.e(TAG, "Unable to log error; failed to setContext logs from storage.");
            return;
        }

        // HashMap equality compares every entry, so a duplicate means the same error name and the
        // same full description. Such a report goes out once until clearCache runs.
        if (cachedLogs.contains(log) || queuedLogs.contains(log)) {
            Log.d(TAG,"This error has already been logged.");
            return;
        }

        if (log.get("error") == null) {
            Log.e(TAG,"Invalid error name (null).");
            return;
        }

        synchronized (this) {
            queuedLogs.add(log);
        }
        startSaving();
        sendQueuedLogs();
    }

    /**
     * Determine if the application's version has changed.
     * @return Returns true if detect an app version change, otherwise false.
     */
    private boolean isAppVersionChanged() {
        if (context == null) {
            Log.e(TAG,"Unable to check version; context not set.");
            return true;
        }
        SharedPreferences prefs = context.getSharedPreferences("com.alvolor.pref", Context.MODE_PRIVATE);
        String lastVersion = prefs.getString("kaErrorVersion", "");

        // On a first start the version is stored and reported as unchanged, so nothing is cleared.
        if (lastVersion == null || lastVersion.equals("")) {
            //first time start up or someone manually purged the preferences
            prefs.edit().putString("kaErrorVersion", appVersion).apply();
            return false;
        }
        else if (lastVersion.equals(appVersion)) {
            //app version has not changed since bootup then we don't care
            return false;
        }

        // Storing the new version means only the first start after a change returns true.
        prefs.edit().putString("kaErrorVersion", appVersion).apply();
        return true;
    }

    /**
     * Log the a generic error message.
     *
     * @param errorName Short description for the error (ex: IAP Product Unavailable).
     * @param description Additional message (ex: product IDs may be wrong)
     */
    public void logError(String errorName, String description) {
        // description must not be null. With appVersion "1.2" and description "x" this yields "app
        // version: 1.2\nudid: <id>\nx". An empty description yields just "app version: 1.2",
        // without the device id.
        String stackTrace = "app version: " + this.appVersion;
        String deviceId = "udid: " + (kaUDID.getInstance().getAndroidId());

        if (!description.equals("")) {
            stackTrace += "\n" + deviceId + "\n";
        }

        HashMap<String, String> logObj = new HashMap<String, String>();
        logObj.put("error", errorName);
        logObj.put("description", stackTrace + description);

        enqueueLog(logObj);
    }

    /**
     * Log the a generic error message.
     *
     * @param errorName Short description for the error (ex: IAP Product Unavailable).
     * @param description Additional message (ex: product IDs may be wrong)
     * @param object Log the content inside the object.
     */
    public void logErrorWithObject(String errorName, String description, KaErrorLogObject object) {
        String stackTrace = "app version: " + this.appVersion;
        String deviceId = "udid: " + (kaUDID.getInstance().getAndroidId());

        if (!description.equals("")) {
            stackTrace += "\n" + deviceId + "\n";
        }

        HashMap<String, String> logObj = new HashMap<String, String>();
        logObj.put("error", errorName);
        // object must not be null. Its string form goes on a new line after the description.
        logObj.put("description", stackTrace + description + "\n" + object.objectStringify());

        enqueueLog(logObj);
    }

    /**
     * Log an Exception stack trace as the error message.
     *
     * @param errorName Short description for the error (ex: Exception during Initialization Initial Loading).
     * @param description Additional message (ex: Check libraries Initial Loading).
     * @param exception Exception to get stack trace info from.
     */
    public void logExceptionStack(String errorName, String description, Exception exception) {
        String stackTrace = "app version: " + this.appVersion;
        String deviceId = "udid: " + (kaUDID.getInstance().getAndroidId());

        // A null or empty description is left out, but the device id line is always added.
        if (description != null && !description.equals("")) {
            stackTrace += "\n" + description;
        }

        stackTrace += "\n" + deviceId +"\n";
        stackTrace += generateExceptionStackTraceString(exception);

        HashMap<String, String> logObj = new HashMap<String, String>();
        logObj.put("error", errorName);
        logObj.put("description", stackTrace);

        enqueueLog(logObj);
    }

    /**
     * Log an Throwable stack trace as the error message.
     *
     * @param errorName Short description for the error (ex: Exception during Initialization Initial Loading).
     * @param description Additional message (ex: Check libraries Initial Loading).
     * @param throwable Throwable to get stack trace info from.
     */
    public void logExceptionStack(String errorName, String description, Throwable throwable) {
        String stackTrace = "app version: " + this.appVersion;
        String deviceId = "udid: " + (kaUDID.getInstance().getAndroidId());

        if (description == null || !description.equals("")) {
            stackTrace += "\n" + description + "\n" + deviceId + "\n";
        }

        stackTrace += generateExceptionStackTraceString(throwable);

        HashMap<String, String> logObj = new HashMap<String, String>();
        logObj.put("error", errorName);
        logObj.put("description", stackTrace);

        enqueueLog(logObj);
    }

    /**
     * Create a copy of the exceptions stack trace.
     * @param error Throwable filled with stack trace info.
     * @return Return a String clone of the stack trace info.
     */
    public static String generateExceptionStackTraceString(Throwable error)
    {
        StringWriter stringWriter = new StringWriter();
        error.printStackTrace(new PrintWriter(stringWriter));
        String stackTrace = stringWriter.toString();
        return removeDuplicateLines(stackTrace);
    }

    /**
     * Drops repeated stack trace lines, keeping the first occurrence of each.
     */
    private static String removeDuplicateLines(String stackTrace) {
        // printStackTrace puts "\n\t" before each "at" frame, so splitting on it gives one entry
        // per frame. LinkedHashSet keeps the first of any repeated entry in its original order.
        // For example "E\n\tat a\n\tat b\n\tat a" becomes "E\n\tat a\n\tat b".
        LinkedHashSet<String> lines = new LinkedHashSet<String>(Arrays.asList( stackTrace.split( "\n\t" )));
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (String line : lines) {
            if (isFirst) {
                isFirst = false;
            }
            else {
                sb.append("\n\t");
            }
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Starts the save for the whole cached array list.
     */
    private synchronized void startSaving() {
        if (!isSaving) {
            isSaving = true;
            Thread saveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Disk writes run off the calling thread. Completion is posted to the save
                    // handler, so onSaveFinished runs on that handler's thread.
                    saveLogsToStorage();
                }
            });
            saveThread.start();
        }
        else {
            isSavingQueued = true;
        }
    }

    private synchronized void onSaveFinished() {
        isSaving = false;
        if (isSavingQueued) {
            isSavingQueued = false;
            startSaving();
        }
    }

    /**
     * Attempt to save logs to storage.
     */
    private void saveLogsToStorage() {
        if (this.context == null) {
            Log.e(TAG,"Unable to save error log data; context not set.");
            return;
        }
        ArrayList<HashMap<String, String>> cachedCopy;
        ArrayList<HashMap<String, String>> queuedCopy;
        synchronized (this) {
            cachedCopy = new ArrayList<>(cachedLogs);
            queuedCopy = new ArrayList<>(queuedLogs);
        }
        serializer.serialize(context, FILENAME, cachedCopy);
        serializer.serialize(context, QUEUED_FILENAME, queuedCopy);
        Runnable rnb = new Runnable() {
            public void run() {
                onSaveFinished();
            }
        };
        Handler handler = getSaveHandler();
        handler.post(rnb);
    }

    /**
     * Check if the log object is already being send.
     * @param log Log to check against the members of the sendingLogs array list.
     * @return Return true if it is being send, otherwise false.
     */
    private boolean isSendingLog(HashMap<String, String> log) {
        for (int i = 0; i < sendingLogs.size(); i++) {
            if (sendingLogs.get(i).equals(log)) {
                return true;
            }
        }

        return false;
    }

    /**
     * saveHandler is set at construction, so a new one is made only if it was later set to null.
     * In that case the main looper is used when a context is known.
     */
    public Handler getSaveHandler() {
        if (saveHandler == null) {
            if (context == null) {
                saveHandler = new Handler();
            }
            else {
                saveHandler = new Handler(context.getMainLooper());
            }
        }
        return saveHandler;
    }

    public void sendQueuedLogs() {
        if (!loadLogsFromStorage() || !canSendLogs()) {
            Log.e(TAG,"Unable to send queued logs.");
            return;
        }

        // sendLogToServer adds to sendingLogs, not queuedLogs, so the list size stays fixed during
        // this loop.
        for (int i = 0; i < queuedLogs.size(); i++) {
            HashMap<String, String> log = queuedLogs.get(i);

            if (!isSendingLog(log)) {
                sendLogToServer(log);
            }
        }
    }

    private boolean canSendLogs() {
        // Sending is always allowed in the foreground. In the background it is allowed only after
        // setSendLogsOnBackground(true).
        return sendLogsOnBackground || !inBackground;
    }

    private void retryLater(final HashMap<String, String> log, long timeout) {
        httpRequestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A retry calls sendLogToServer directly, skipping the canSendLogs check. It is
                // dropped if the log is already in flight or no longer queued.
                if (queuedLogs.contains(log) && !isSendingLog(log)) {
                    sendLogToServer(log);
                }
            }
        }, timeout);
    }

    private void sendLogToServer(final HashMap<String, String> log) {

        String error = log.get("error");
        String description = log.get("description");

        if (error == null) {
            Log.e(TAG,"Invalid error name (null).");
            return;
        }

        // An empty or missing description is sent as the literal text "null".
        if (description == null || description.isEmpty()) {
            description = "null";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("appName", appPackageName);
        params.put("errorDescription", error);
        params.put("additionalInfo", description);

        // Marked as in flight before posting. Both response paths remove the mark.
        sendingLogs.add(log);
        // log is the request context, so the completion callback knows which report finished.
        KaHttpRequestLoopJ.post(ERROR_LINK, true, params, log, this);
    }

    public void onAppEnterBackground() {
        inBackground = true;
    }

    public void onAppEnterForeground() {
        inBackground = false;
        sendQueuedLogs();
    }

    private void handleRequestError(HashMap<String, String> log, int error) {
        sendingLogs.remove(log);

        String msg = String.format("Request failed. Request error: %d.", error);
        Log.w(TAG,msg);
        retryLater(log, REQUEST_TIMEOUT);
    }

    private void handleSendResponse(HashMap<String, String> log, String result) {
        sendingLogs.remove(log);

        if (KaServerUtils.getErrorCode(result) == KaServerUtils.KaPlatformErrorCode.NoError) {
            // Moving the log from queued to cached keeps the duplicate check blocking it. The save
            // then stores the change.
            synchronized (this) {
                queuedLogs.remove(log);
                cachedLogs.add(log);
            }
            startSaving();
            Log.d(TAG,getClass().getName() + ": " + "Error sent to server."
                    + String.format("\nReason: %s", log.get("error"))
                    + String.format("\nDescription: %s", log.get("description")));
        }
        else {
            String msg = String.format("Error log sending failed. Server error: %s.", result);

            Log.w(TAG,msg);
            retryLater(log, REQUEST_TIMEOUT);
        }
    }

    @Override
    public void onHttpRequestComplete(boolean success, int statusCode, String responseMessage, Object context) {
        // Any status other than 200 counts as a request error and is retried. With a 200, the body
        // is checked for a platform error code. The success flag is not consulted.
        if (statusCode != 200) {
            handleRequestError((HashMap<String, String>) context, statusCode);
        }
        else {
            handleSendResponse((HashMap<String, String>) context, responseMessage);
        }
    }
}
