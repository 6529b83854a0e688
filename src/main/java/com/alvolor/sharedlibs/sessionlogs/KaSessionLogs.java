/*
 * Collects analytics events, flattens them into ;;;-separated key=value strings and posts them to
 * LOG_URL, keeping unsent requests in a cache keyed by hash and persisted to FILENAME.
 * startSession must come first: until appName, uid and version are non-empty, logging calls return
 * without doing anything. Sends are limited by sendingCap against pendingSends and held back in
 * background unless enabled. Each cached entry carries a saveCtr so the oldest is resent first,
 * one per NoError reply, through onLogResponse and sendNextCachedRequest. Saves run on a worker
 * thread and release isSaving on the main looper.
 */
package com.alvolor.sharedlibs.sessionlogs;

import android.content.Context;
import android.os.Handler;

import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.sharedlibs.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class KaSessionLogs {

	/**
	 * The constructor resets this to false after loadCachedRequests has already run, so that
	 * method's messages never print.
	 */
	public boolean debugLogEnabled = false;

    protected String appName;
    protected String uid;
    protected String version;
    protected String flight;

    protected boolean isSaving;

    /**
     * App-private file read by KaSessionLogsDeserializer and written by KaSessionLogsSerializer to
     * keep unsent requests across launches.
     */
    public static String FILENAME =   "kaSessionLogsv2.sav";
    public static String TAG =        "KaSessionLogs";
	public static String LOG_URL =	 "QkRBQ0I0Q0E2NDIyRjREMEFEMzNGOTQwMTA4NEREQkYwMDJDNThERTEzQzI4ODFFMEM1NTFEOUUz\n                                                                       MzY2QTE3NkJGRjgzQ0NGRjE5RDFGMzUxQjIzMkQxNkRFNzg3M0FBMDVCQjk3MUI4MDAzNEQ3QjIw\n                                                                       RjU1RDVFOTQyREEzMDY=";

    private Context context;
	/**
	 * Per-event counter persisted under logId; loaded in startSession and raised only by the
	 * logEventAsync overload that takes details.
	 */
	private long logId;
	
	//Caching
	protected ConcurrentHashMap<String, HashMap<String, String>> cachedRequests;
	private String cachedAppVersion;

	//Limiting logs
	public int sendingCap = 1;
	/**
	 * Requests posted and not yet answered; raised before each post, lowered in onLogFailed or
	 * onLogResponse, and compared with sendingCap.
	 */
	private int pendingSends = 0;

	//Main thread handler
	private Handler handler = null;

	//Order the saved logs
	private int saveCounter = 0;

	/**
	 * Together with inBackground this decides canSendLogs; while in background, logs are only
	 * cached unless this is set.
	 */
	private boolean sendLogsOnBackground = false;
	private boolean inBackground = false;

	/**
	 * Stores the version only when none is cached yet, so the saved value stays the first version
	 * seen.
	 */
	private void cacheAppVersion(String cacheAppVersion) {
		if (cachedAppVersion == null|| cachedAppVersion.equals(""))
		{
			cachedAppVersion = cacheAppVersion;
			UserDefaults.putString(context, "CachedAppVersion", cacheAppVersion);
		}
	}
    
    // This serializes params data into a format the server can use
    private String serializeParams(HashMap<String, String> params) {
        String returnValue = "";
        
        // Each entry becomes ;;;key=value with the key lowercased, e.g. {Score=12} gives
        // ;;;score=12, ready to append after the event string; order follows HashMap iteration.
        for (String key : params.keySet()) {
            String value = params.get(key);
            String lowerKey = key.toLowerCase();
            returnValue = returnValue + ";;;" + lowerKey + "=" + value;
        }
        return returnValue;
    }
    
    /* Shared instance */
    private static KaSessionLogs sharedInstance = null;
    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static KaSessionLogs getSharedInstance(Context context) {
        
        if (sharedInstance == null) {
            sharedInstance = new KaSessionLogs(context);
        }
        
        return sharedInstance;
    }
    
    /**
     * Restores the cached requests, the cached app version and the save counter, so resend order
     * continues past earlier saves.
     */
    public KaSessionLogs(Context context) {

    	this.context = context;
    	loadCachedRequests();

		//Set to empty dictionary
		if (cachedRequests == null) {
			cachedRequests = new ConcurrentHashMap<String, HashMap<String, String>>();
		}

		//Set to false
		debugLogEnabled = false;

		//Get the last user version
		cachedAppVersion = UserDefaults.getString(context, "CachedAppVersion");

		//Get the current save counter.
		saveCounter = UserDefaults.getInt(context, "SessionLogSaveCtr");
    }

    private Handler getHandler() {
    	if (handler == null) {
    		// Bound to the main looper so onSaveFinished, posted from the save thread, runs on the
    		// main thread.
    		handler = new Handler(context.getMainLooper());
    	}

    	return handler;
    }

    /**
     * Returns the entry with the lowest saveCtr, e.g. counters 5, 2 and 9 pick the 2; an entry
     * lacking saveCtr is returned at once, and an empty cache gives null.
     */
    private String findOldestCachedKey() {
		//Search for the key with the lowest save counter
		String oldest = null;
		int saveCtr = -1;

		for (String key : cachedRequests.keySet()) {
			HashMap<String, String> cacheData = cachedRequests.get(key);
			if (cacheData != null && cacheData.get("saveCtr") != null) {
				int currSaveCtr = Integer.parseInt(cacheData.get("saveCtr"));

				//Find the lowest current saveCtr
				if (saveCtr == -1 || saveCtr > currSaveCtr) {
					oldest = key;
					saveCtr = currSaveCtr;
				}
			} else {
				//Key without a save counter, return with it
				return key;
			}
		}

		return oldest;
	}

	private void incrementLogId() {
    	logId = logId + 1;
		// Persisted on every increment so numbering continues after a restart.
		UserDefaults.putLong(context, "logId", logId);
	}

    /**
     * Every logging path checks this first, so nothing is sent or cached until startSession has
     * given non-empty appName, uid and version.
     */
    private boolean isConfigured() {
        if (appName == null
            || appName.isEmpty()
            || uid == null
            || uid.isEmpty()
            || version == null
            || version.isEmpty()) {
            if (debugLogEnabled) Log.v(TAG, "Operation not completed! Configure KaSessionLogs first.");
            return false;
        }
        
        return true;
    }

    private void loadCachedRequests() {

    	if (debugLogEnabled) Log.v(TAG, "Trying KaSessionLogs");
		// Starts from an empty map, so a missing or unreadable file, for which the deserializer
		// returns null, leaves an empty cache.
		cachedRequests = new ConcurrentHashMap<String, HashMap<String, String>>();

		HashMap<String, HashMap<String, String>> resource = KaSessionLogsDeserializer.deserialize(this.context, FILENAME);
		if (resource == null) {
			return;
		}

		for (String key : resource.keySet()) {
			HashMap<String, String> values = resource.get(key);
			cachedRequests.put(key, values);
		}

		if (debugLogEnabled) Log.v(TAG, "Done kaSessionLogs.");
    }

	/*
    Logging Functions
     */
    
    //Cache log if sending failed
	private void onLogFailed(final HashMap params) {
		// Frees the sending slot and keeps the request on disk for a later resend.
		pendingSends -= 1;
		if (debugLogEnabled) Log.v(TAG, "Failed to log server, caching data to local disk.");
		cacheRequest(params);
	}

    //Upon getting server reply
	private void onLogResponse(String response, final HashMap params) {
		pendingSends -= 1;
		// On a NoError reply the entry is dropped from the cache by its hash and the next oldest
		// cached request is sent, so the backlog drains one reply at a time.
		if (KaServerUtils.getErrorCode(response) == KaServerUtils.KaPlatformErrorCode.NoError) {
			if (debugLogEnabled) Log.v(TAG, "Successfully logged to server.");
			removeCachedRequest(params);
			sendNextCachedRequest();
		} else if (debugLogEnabled) {
			Log.v(TAG, "Failed to log server, caching data to local disk.");
			cacheRequest(params);
		}
	}

	//Remove request if log has been sent
	private void removeCachedRequest(HashMap<String, String> params) {
		String hash = params.get("hash");
		cachedRequests.remove(hash);
		
		// A copy is handed to the save thread so later changes to the cache do not race with the
		// write.
		HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>(cachedRequests);
		saveCachedRequests(map);
	}

	//Save a copy of the cached requests on a background thread
	private void saveCachedRequests(final HashMap<String, HashMap<String, String>> map) {
		// If a write is still running this snapshot is skipped; the next save copies the whole
		// cache again and so includes these changes.
		if (isSaving == false) {
			isSaving = true;

			final HashMap<String, HashMap<String, String>> snapshot = map;
			Thread saveThread = new Thread(new Runnable() {
				public void run() {
					writeToDisk(snapshot);
				}
			});
			saveThread.start();
		}
		else {
			if (debugLogEnabled) Log.v(TAG, "A saved file is queued..");
		}
	}

    //Record request if not cached
	private void cacheRequest (final HashMap<String, String> params) {
    	String hash = params.get("hash");
    	// Duplicates by hash are ignored; a new entry gets the current saveCtr, which orders
    	// resends, and the caller's map itself is stored.
    	if (cachedRequests.get(hash) == null) {

			//Set the save counter to attach to the params
			params.put("saveCtr", "" + saveCounter);

    		cachedRequests.put(hash, params);

			//Add then commit to disk
			saveCounter++;
			UserDefaults.putInt(context, "SessionLogSaveCtr", saveCounter);

    		HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>(cachedRequests);
            saveCachedRequests(map);
    	}
	}

	private void writeToDisk(HashMap<String, HashMap<String, String>> map) {
		//Clone the map
		HashMap<String, HashMap<String, String>> cloneMap = (HashMap<String, HashMap<String, String>>) map.clone();
		KaSessionLogsSerializer.serialize(this.context, FILENAME, cloneMap);

		Runnable onFinished = new Runnable() {
			public void run() {
				onSaveFinished();
			}
		};

		getHandler().post(onFinished);
    }
	
	//Send first cached item
	private void sendNextCachedRequest() {
		// Nothing is resent while in background unless background sending was enabled.
		if (canSendLogs() == false)
			return;

		//We keep the list of sent logs
		ArrayList<String> sentLogs = new ArrayList<String>();
		ArrayList<String> keySet = new ArrayList<String>(cachedRequests.keySet());

		//The pending sends must be under the capacity
		if (1 <= sendingCap - pendingSends) {
			if (cachedRequests.size() == 0)
				return;

			//Try to find the oldest request
			String key = findOldestCachedKey();
			if (key == null) {
				key = keySet.get(0);
			}

			HashMap<String, String> params = cachedRequests.get(key);
			if (params == null) {
				return;
			}
			sentLogs.add(key);

			String appName = params.get("appName");
			String uid = params.get("uid");
			String version = params.get("version");
			String hash = params.get("hash");
			String log = params.get("log");
			String flight = params.get("flight");

			//Copy only the request fields
			final HashMap <String, String> finalParams = new HashMap<String, String>();

			finalParams.put("appName", appName);
			finalParams.put("uid", uid);
			finalParams.put("version", version);
			finalParams.put("hash", hash);
			finalParams.put("log", log);
			finalParams.put("flight", flight);

			pendingSends += 1;

			KaHttpRequestLoopJ.post(LOG_URL, true, finalParams, new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {

				@Override
				public void onHttpRequestComplete(boolean didSucceed, int responseCode, final String response, Object reference) {
					if (didSucceed && (responseCode == 200)) {
						onLogResponse(response, finalParams);
					}
					else {
						onLogFailed(finalParams);
					}
				}
			});
		}
	}

	private boolean canSendLogs() {
		// True in foreground, or in background when setSendLogsOnBackground(true) was called.
		return (sendLogsOnBackground == true || inBackground == false);
	}

	//Try to sync anything first
    private void sendLog(String log) {
        if (isConfigured() == false) {
            return;
        }
        
        if (debugLogEnabled) Log.v(TAG, "Log data: " + log);
        
        //Remove spaces
        log = log.replaceAll(" ", "");
    	
    	String uid = KaServerUtils.md5(this.uid);
    	
    	ArrayList<String> values = new ArrayList<String>();
        values.add(uid);
        values.add(this.appName);
        values.add(this.flight);
        values.add(log);
        values.add(this.uid);
        values.add(this.version);

    	// The hash covers md5(uid), appName, flight, log, uid and version in that order, so
    	// logging the same text twice in one session gives the same cache key and cacheRequest
    	// keeps only one.
    	String hash = KaServerUtils.md5(values);
    	
    	final HashMap <String, String> params = new HashMap<String, String>();
    	params.put("appName", this.appName);
    	params.put("uid", this.uid);
    	params.put("version", this.version);
    	params.put("hash", hash);
    	params.put("log", log);
		params.put("flight", this.flight);

        // With a backlog, the oldest cached request is sent and the new one is queued behind it
        // with a higher saveCtr.
        if (this.cachedRequests.size() > 0) {
            sendNextCachedRequest();
            cacheRequest(params);
        }
        else if (pendingSends >= sendingCap || canSendLogs() == false) {
			cacheRequest(params);
		}
        else {
			pendingSends += 1;

			KaHttpRequestLoopJ.post(LOG_URL, true, params, new KaHttpRequestLoopJ.KaHttpRequestStringResponseHandler() {

				@Override
				public void onHttpRequestComplete(boolean didSucceed, int responseCode, final String response, Object reference) {
					if (didSucceed && (responseCode == 200)) {
						onLogResponse(response, params);
					}
					else {
						onLogFailed(params);
					}
				}
			});
        	// Caching right after posting keeps the log on disk until a NoError reply removes it
        	// again by hash.
        	cacheRequest(params);
        }
    }
    
	/*************************************************************************/
    /*                               Public                                  */
    /*************************************************************************/
    //Event Log
    public void logEventAsync(String eventName, String category) {
        if (isConfigured() == false) {
            return;
        }
        
        if (debugLogEnabled) Log.v(TAG, "Logging event: " + eventName);
        
        // Spaces are removed and text lowercased, e.g. ("Level Up", "Main Game") becomes
        // event_category=maingame;;;event_name=levelup.
        eventName = eventName.replaceAll(" ", "");
        eventName = eventName.toLowerCase();
        
        category = category.replaceAll(" ", "");
        category = category.toLowerCase();
        
        String event = String.format("event_category=%s;;;event_name=%s", category, eventName);
        
        sendLog(event);
    }
    
    public void logEventAsync(String eventName, String category,  HashMap<String, String> details) {
        if (isConfigured() == false) {
            return;
        }
        
        if (debugLogEnabled) Log.v(TAG, "Logging event: " + eventName);
        
		// The caller's details map is changed: a logid entry with the new counter is added, then
		// all entries are appended after the event, e.g. ...;;;event_name=win;;;logid=7.
		incrementLogId();

		details.put("logid", Long.toString(logId));

        eventName = eventName.replaceAll(" ", "");
        eventName = eventName.toLowerCase();
        
        category = category.replaceAll(" ", "");
        category = category.toLowerCase();
        
        String event = String.format("event_category=%s;;;event_name=%s", category, eventName);
        
        String params = serializeParams(details);
        String data = event + params;
        
        sendLog(data);
    }
    
    //Start Session
    public void startSession(String appName, String uid, String version, String flight) {
		// Runs before the fields are set; the log id is reloaded from storage on each session
		// start.
		cacheAppVersion(version);
		loadLogId();

        this.appName = new String(appName);
        this.uid = new String(uid);
        this.version = new String(version);
        this.flight = (flight != null) ? new String(flight) : null;
        
        if (debugLogEnabled) Log.v(TAG, "Session started.");
    }

	private void loadLogId() {
    	logId = UserDefaults.getLong(context, "logId");
	}
    
    //On enter foreground
    public void onAppEnterForeground() {
        // Coming to the foreground resumes draining the cache with one send.
        inBackground = false;
		sendNextCachedRequest();
    }

	public void onAppEnterBackground() {
		inBackground = true;
	}
    
    private void onSaveFinished() {
    	// Runs on the main looper via getHandler, reopening saveCachedRequests for the next write.
    	this.isSaving = false;
    }

	public void setSendLogsOnBackground(boolean sendLogsOnBackground) {
		this.sendLogsOnBackground = sendLogsOnBackground;
	}
}
