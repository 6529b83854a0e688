/*
 * Fetches an app-update configuration through KaFlights, keeps it in memory and on disk, and
 * decides whether the running app should prompt the user to update. The constructor listens for
 * flight results and calls loadConfig, which requests a live flight and fills configApps,
 * configValues and updateConfig from the cached file. When a flight arrives, onEvent has
 * parseConfig turn its arrays into objects keyed by package name or config key. It then writes
 * JSONValue to the cache on a background task and dispatches EVENT_APPUPDATE_CONFIG_UPDATED.
 * shouldShowAppUpdate combines this package's entry with a reminder counter and last alert time
 * kept in UserDefaults.
 */
package com.alvolor.sharedlibs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.NonNull;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.sharedlibs.utils.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaAppUpdates implements EventListener {
    public enum kaAppUpdateType {
        Optional,
        Required
    }

    public static final String APP_UPDATE_NAME = "platform.kaAppUpdates";
    public static final String APP_UPDATE_VERSION = "1.0";
    public static final String EVENT_APPUPDATE_CONFIG_UPDATED = "com.alvolor.plexiwordandroid.EVENT_APPUPDATE_CONFIG_UPDATED";

    /*****************************************************************************************************
     *
     * Flight data:
     *     "config": [{"key": Config_keyName, "value": Config_value}],
     *     "applications":[{
     *         "key": App_packageName,
     *         "latestBuild": build_number,
     *         "showUpdate": show_is_enabled,
     *         "lowestSupportedSystemVersion": system_api_version, //Compared against the API level, not a human readable version.
     *         "optionalReminderInterval": num_interval,
     *         "isOptional": is_optional
     *     }]
     *****************************************************************************************************/

    private class AppUpdateConfig {
        private String latestBuild;
        private boolean showUpdate;
        private int lowestSupportedSystemVersion;
        private int optionalReminderInterval;
        private boolean isOptional;

        /**
         * Every key is required. A missing key, or an int field that can't be read as an int,
         * throws JSONException, which parseConfig and loadConfig catch and log.
         */
        public AppUpdateConfig(JSONObject jsonData) throws JSONException {
            latestBuild = jsonData.getString("latestBuild");
            // Only the exact string "1" sets showUpdate or isOptional; any other value leaves them
            // false.
            showUpdate = jsonData.getString("showUpdate").equals("1");
            lowestSupportedSystemVersion = jsonData.getInt("lowestSupportedSystemVersion");
            optionalReminderInterval = jsonData.getInt("optionalReminderInterval");
            isOptional = jsonData.getString("isOptional").equals("1");
        }

        public String getLatestBuild() {
            return latestBuild;
        }

        public boolean shouldShowUpdate() {
            return showUpdate;
        }

        public int getLowestSupportedSystemVersion() {
            return lowestSupportedSystemVersion;
        }

        public int getOptionalReminderInterval() {
            return optionalReminderInterval;
        }

        public boolean isOptional() {
            return isOptional;
        }
    }

    private KaFlights flights;
    private JSONObject configApps, configValues;
    private KaFileManager fileManager = new KaFileManager();
    private boolean cachingInProgress = false;
    private boolean cachePending = false;
    private Context context;
    private AppUpdateConfig updateConfig;

    public KaAppUpdates(Context context, String googleProjNum, String localyticsApiKey) {
        this.context = context;
        flights = new KaFlights(context, googleProjNum, localyticsApiKey);
        flights.setHashKey("appUpdateHash");
        flights.addListener("com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED", this);
        flights.addListener("com.alvolor.shared.KaFlight.EVENT_FLIGHT_FAILED", this);
        loadConfig();
    }

    /************************** Download Threads *******************************/
    @SuppressLint("NewApi")
    private void cacheConfig() {
        // The flag is cleared only in onPostExecute, so at most one cache write runs at a time.
        if (!cachingInProgress) {
            cachingInProgress = true;
            new ConfigCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // A config that arrives during a write is cached once that write ends.
            cachePending = true;
        }
    }

    /**
     * Returns 1 when newVersion is higher, -1 when oldVersion is higher and 0 when they are equal.
     * Dot-separated parts are compared as integers, and a missing part counts as 0. Example: "1.2"
     * against "1.10" compares 2 with 10 and returns 1; "2" against "2.0" returns 0. A part that is
     * not an integer throws NumberFormatException.
     */
    private int compareVersions(String oldVersion, String newVersion) {
        String[] oldVersions = oldVersion.split("\\.");
        String[] newVersions = newVersion.split("\\.");
        String oldVer, newVer;

        int maxVerPlaces = Math.max(oldVersions.length, newVersions.length);

        for (int i = 0; i < maxVerPlaces; i++) {
            oldVer = i < oldVersions.length ? oldVersions[i] : "0";
            newVer = i < newVersions.length ? newVersions[i] : "0";

            if (Integer.parseInt(oldVer) > Integer.parseInt(newVer))
                return -1;
            else if (Integer.parseInt(oldVer) < Integer.parseInt(newVer))
                return 1;
        }

        return 0;
    }

    private void parseConfig(JSONObject obj) {
        try {
            //Parse applications
            JSONArray appsArray = obj.getJSONArray("applications");
            JSONObject apps = new JSONObject();
            for (int i = 0; i < appsArray.length(); i++) {
                JSONObject app = appsArray.getJSONObject(i);
                apps.put(app.getString("key"), app);
            }
            // Assigned together with configValues and updateConfig once everything has parsed. If a
            // step throws, all three keep their previous values.

            //Parse config
            JSONArray configArray = obj.getJSONArray("config");
            JSONObject config = new JSONObject();
            for (int i = 0; i < configArray.length(); i++) {
                JSONObject configData = configArray.getJSONObject(i);
                config.put(configData.getString("key"), configData.getString("value"));
            }

            // Requires an entry keyed by this app's own package name; without one, the whole
            // flight is dropped, including the entries for other apps.
            AppUpdateConfig newUpdateConfig = new AppUpdateConfig(apps.getJSONObject(AppInfo.getPackageName(context)));

            configApps = apps;
            configValues = config;
            updateConfig = newUpdateConfig;
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Builds the cache format. Both members are already objects keyed by name, which is why
     * loadConfig reads them with getJSONObject instead of walking arrays. Putting a null value
     * drops that key, so an empty config caches without it.
     */
    public JSONObject JSONValue() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("applications", configApps);
            obj.put("config", configValues);
        } catch (Exception e) {
        }

        return obj;
    }

    public boolean currentAppHasNewUpdate() {
        return hasNewUpdate(AppInfo.getPackageName(context), AppInfo.getBuildVersion());
    }

    public JSONObject getData(String appName) throws JSONException {
        if (configApps == null)
            return null;

        return configApps.getJSONObject(appName);
    }

    /**
     * Reports an update only once updateConfig exists, even when appName is another app. Any
     * failure returns false: no entry for appName, no latestBuild, or a non-numeric version part.
     */
    public boolean hasNewUpdate(String appName, String versionName) {
        if (configApps == null)
            return false;

        if (updateConfig == null)
            return false;

        try {
            String latestBuild = getData(appName).getString("latestBuild");

            // Example: versionName "3.1" with latestBuild "3.2" gives 1, so this returns true; an
            // equal or older latest build gives false.
            if (compareVersions(versionName, latestBuild) == 1) {
                return true;
            }
        } catch (Exception e) {
            Log.e("KaAppUpdates", "Failed during getting appName data");
            return false;
        }

        return false;
    }

    public boolean isUpdateOptional() {
        if (updateConfig == null)
            return false;

        return updateConfig.isOptional();
    }

    public void loadConfig() {
        // The server request goes out before the cache is read; the cached values serve until
        // onEvent replaces them.
        checkServer();
        JSONObject data = loadFromCache();
        if (data != null) {
            try {
                // If this app's entry is missing, configApps and configValues are still replaced
                // while updateConfig keeps its earlier value.
                configApps = data.getJSONObject("applications");
                configValues = data.getJSONObject("config");
                updateConfig = new AppUpdateConfig(getData(AppInfo.getPackageName(context)));
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }
    }

    public JSONObject loadFromCache() {
        JSONObject cachedJson = SaveFileHelper.loadDataAsJSONObject(context, "appUpdateAppUpdate.json");
        if (cachedJson == null) {
            return null;
        }

        // The loaded object is turned back into text and passed to JSONHelper.convertToJSONObject,
        // whose result is returned.
        byte[] cachedData = cachedJson.toString().getBytes();

        if (cachedData.length > 0) {
            return JSONHelper.convertToJSONObject(new String(cachedData));
        }

        return null;
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED")) {
            // Expects the raw flight object with "config" and "applications" arrays; any other
            // type throws ClassCastException here.
            JSONObject result = (JSONObject )event.getUserData();
            // The following steps run even when parsing fails: the cache then rewrites the
            // previous config, and listeners are still told that it changed.
            parseConfig(result);
            cacheConfig();
            EventCenter.defaultCenter().dispatchEvent(EVENT_APPUPDATE_CONFIG_UPDATED);
            Log.d("APP_UPDATES_CONFIG", "CACHED");
        } else if (event.getName().equals("com.alvolor.shared.KaFlight.EVENT_FLIGHT_FAILED")) {
            Log.d("APP_UPDATES_CONFIG", "FAILED");
        }
    }

    public boolean shouldShowAppUpdate() {
        String appName = AppInfo.getPackageName(context);
        String versionName = AppInfo.getBuildVersion();

        if (configApps == null)
            return false;

        if (updateConfig == null)
            return false;

        try {
            // Each of these gates returns false without touching the stored counter: updates
            // disabled, no newer build, or a device API level below lowestSupportedSystemVersion.
            if (!updateConfig.shouldShowUpdate())
                return false;

            if (!hasNewUpdate(appName, versionName))
                return false;

            int minSystemVersion = updateConfig.getLowestSupportedSystemVersion();
            if (Build.VERSION.SDK_INT < minSystemVersion)
                return false;

            // The counter and the last alert time are stored per package name, so each app has its
            // own reminder state.
            int counter = UserDefaults.getInt(context, "updateAppReminderIntervalCounter" + appName);
            int reminderInterval = updateConfig.getOptionalReminderInterval();

            long currentTime = Calendar.getInstance().getTimeInMillis();
            long timeDiff = currentTime - UserDefaults.getLong(context, "updateAppLastUpdateAlertTime" + appName);

            final long MINUTES_IN_AN_HOUR = 60;
            // Elapsed time is cut to whole minutes before the division. Example: 5,430,000 ms is
            // 90 minutes, so hours is 1.5.
            float hours = (float)TimeUnit.MILLISECONDS.toMinutes(timeDiff) / MINUTES_IN_AN_HOUR;

            if (!updateConfig.isOptional()) {
                // A required update shows on every call and leaves the counter and alert time
                // unchanged.
                return true;
            } else if (counter >= reminderInterval && hours > configValues.getDouble("ShowOptionalPopupDelayHrs")) {
                UserDefaults.putInt(context, "updateAppReminderIntervalCounter" + appName, 0);
                UserDefaults.putLong(context, "updateAppLastUpdateAlertTime" + appName, currentTime);
                return true;
            } else {
                UserDefaults.putInt(context, "updateAppReminderIntervalCounter" + appName, counter + 1);
            }
        } catch (Exception e) {
            // Any exception returns false, such as a config that has no ShowOptionalPopupDelayHrs
            // value.
            return false;
        }

        return false;
    }

    /*****************************************************************************************************
     * returns the required type of the currently reviewed app
     *****************************************************************************************************/
    public kaAppUpdateType updateType() {
        // Starts as optional. With no updateConfig, the NullPointerException is logged and
        // Optional is returned, whereas isUpdateOptional returns false in that case.
        boolean isOptional = true;
        try {
            isOptional = updateConfig.isOptional();
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        return (!isOptional) ? kaAppUpdateType.Required : kaAppUpdateType.Optional;
    }

    public void checkServer() {
        // The result comes back in onEvent through the listeners added in the constructor.
        flights.requestCustomFlight(APP_UPDATE_NAME, APP_UPDATE_VERSION, KaFlights.KaFlightType.Live);
    }

    private class ConfigCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Reads the fields when the task runs, so a write that starts late saves whatever
            // config is newest at that moment.
            JSONObject jsonData = KaAppUpdates.this.JSONValue();

            Log.d("AppUpdate", "Caching config " + " " + SaveFileHelper.save(context, "appUpdateAppUpdate.json", jsonData.toString(), null, true));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. A config that arrived during the write triggers exactly one
            // more write, and several arrivals collapse into that one.
            cachingInProgress = false;
            if (cachePending) {
                cachePending = false;
                cacheConfig();
            }
        }
    }
}
