/*
 * Builds analytics events for the game and passes them to the shared KaSessionLogs instance. Every
 * public log method follows the same path. It makes a fresh property map and calls
 * addSessionParams, which starts the session and adds id, version and flight. It then puts its own
 * keys and calls sendEvent, which adds level, coin balance, device, system version and UTC date
 * and time before logging under an action and a category. Level and coin values are read live from
 * the ThemedPuzzleHandler and User passed to the setters, so both must be set before the first log
 * call.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.android.lib.deviceinfo.DeviceInfo;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.lib.kaUDID;
import com.alvolor.plexiword.models.Boost;
import com.alvolor.plexiword.models.IAPDataNetwork;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiword.models.VideoAd;
import com.alvolor.sharedlibs.errorlog.KaErrorLogStringUtil;
import com.alvolor.sharedlibs.sessionlogs.KaSessionLogs;
import com.alvolor.sharedlibs.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * App specific implementation of metrics.
 */
public class MetricsManager implements EventListener {
    /**
     * Shared instance obtained once in the constructor; every event starts a session on it and
     * logs through it.
     */
    private KaSessionLogs sessionLogs;
    private Context context;
    private String packageName;
    private String androidId;
    private String buildVersion;
    private String systemVersion;
    private String deviceModel;
    /**
     * Recomputed by addSessionParams on each event, and sent with the session start and as the
     * "flight" property.
     */
    private String flightValue;
    /**
     * When false, addSessionParams skips starting the session and sendEvent drops the event,
     * though the property map is still built.
     */
    private boolean enabled;
    /**
     * Only changes the flight value; the session's debug logging flag comes from isDebugMode
     * instead.
     */
    private boolean debugEnabled;
    /**
     * Read for the flight number whenever debugEnabled is false.
     */
    private PlexiwordConfig plexiwordConfig;
    /**
     * Read by getLevelId on nearly every event, so it must be set through setThemedPuzzleHandler
     * before logging.
     */
    private ThemedPuzzleHandler themedPuzzleHandler;
    /**
     * Read by getLevelId and getHardCoinsBalance on nearly every event, so setUser must be called
     * before logging.
     */
    private User user;

    /**
     * Reads package name, device id, build and system version and device model once here; every
     * later event reuses these cached values.
     */
    public MetricsManager(Context context) {
        this.sessionLogs = KaSessionLogs.getSharedInstance(context);
        this.context = context;
        this.packageName = AppInfo.getPackageName(this.context);
        this.androidId = kaUDID.getAndroidId(this.context);
        this.buildVersion = AppInfo.getBuildVersion();
        this.systemVersion = DeviceInfo.getSystemVersion();
        this.deviceModel = DeviceInfo.getDeviceModel();
        // Starts enabled and with debug off, so the flight comes from the config rather than being
        // forced to "-1".
        this.setEnabled(true);
        this.setDebug(false);

        // These registrations let onEvent log Launch and Exit heartbeats on lifecycle changes, so
        // callers do not have to; finalize removes them.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", this);
    }

    /**
     * Shared by the boost wrappers. The boost action becomes the event name under category
     * "Boost", and only the boost's cost is read, so no "type" key is set, unlike logPurchase.
     */
    private void logBoostEvent(Boost boost, String eventName) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());
        properties.put("hc_amt", Integer.toString(boost.getCost()));

        this.sendEvent(properties, eventName, "Boost");
    }

    /**
     * Runs last, inside sendEvent, so it overwrites any "hc_bal" a caller put with a fresh
     * reading, while a caller's "level" is kept. For example, logTutorialStart's fixed "0"
     * survives, and logThemePackPurchase, which sets no level, gets getLevelId's value.
     */
    private void addBaseParams(HashMap<String, String> properties) {
        if (!properties.containsKey("level")) {
            properties.put("level", this.getLevelId());
        }
        properties.put("hc_bal", this.getHardCoinsBalance());
        properties.put("device", deviceModel);
        properties.put("uniqueid", androidId);
        // The system version is sent under the key "ios".
        properties.put("ios", systemVersion);
    
        // Both stamps are computed at send time in GMT, not when the caller's action happened.
        properties.put("date", getUtcDate());
        properties.put("time", getUtcTime());
    }

    /**
     * Called first by every event builder, before any event-specific keys are put.
     */
    private void addSessionParams(HashMap<String, String> properties) {
        // With debugEnabled the flight is forced to "-1"; otherwise the configured flight number,
        // for example 3, becomes "3".
        if (this.debugEnabled) {
            flightValue = "-1";
    
        } else {
            flightValue = Integer.toString(plexiwordConfig.getFlight());
        }
    
        // The session is started on each event while enabled, with the current flight value; its
        // debug flag follows isDebugMode, not debugEnabled.
        if (this.enabled) {
            this.sessionLogs.startSession(packageName, androidId, buildVersion, flightValue);
            this.sessionLogs.debugLogEnabled = this.isDebugMode();
        }
    
        // uniqueid is put here and again by addBaseParams, both times with the same androidId.
        properties.put("uniqueid", androidId);
        properties.put("version", buildVersion);
        properties.put("flight", flightValue);
    }

    // returns "year-month-day" in GMT, without zero padding
    private String getUtcDate() {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1: month index 2 with day 5 is written as
        // year-3-5.
        return (Integer.toString(year) + "-" + Integer.toString(month + 1) + "-" + Integer.toString(day));
    }

    // returns "hour-minute-second" in GMT, without zero padding
    private String getUtcTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // Hyphens separate the fields, so 9:05:07 GMT becomes "9-5-7".
        return (Integer.toString(hour) + "-" + Integer.toString(minutes) + "-" + Integer.toString(seconds));
    }

    /**
     * Form-encodes the text with URLEncoder, so "a b&c" becomes "a+b%26c".
     */
    private String encodeUrlParam(String param) {
        String encodedParam;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is only a
            // fallback: it prints the stack trace and then uses the percent-escape helper.
            encodedParam = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.printStackTrace(e);
            encodedParam = KaErrorLogStringUtil.stringByAddingPercentEscapesUsingEncoding(param, "UTF-8");
        }
        return encodedParam;
    }

    /**
     * Maps the two completion kinds to their reported strings; a value matching neither case
     * leaves name null, and a null argument throws NullPointerException from the switch.
     */
    private String getPuzzleCompleteTypeName(MetricsConstants.PuzzleCompleteType completeType) {
        String name = null;
        switch (completeType) {
            case ALL:
                name = "download-more-puzzles";
                break;
            case ALL_WITH_DOWNLOAD:
                name = "no-more-puzzles";
                break;
        }
        return name;
    }

    /**
     * Starts from "default", so REGULAR or any unlisted type reports "default"; a null launchType
     * throws from the switch.
     */
    private String getLaunchTypeName(MetricsConstants.LaunchType launchType) {
        String name = "default";
        switch (launchType) {
            case LOCAL_NOTIFICATION:
                name = "localnotification";
                break;
            case PUSH_NOTIFICATION:
                name = "pushnotification";
                break;
            case URL_SCHEME:
                name = "customurl";
                break;
        }
        return name;
    }

    /**
     * Static helper that puts the launch type enum itself, not its string name, and the raw param
     * into an Object map; it touches no instance state and sends nothing.
     */
    public static HashMap<String, Object> createLaunchInfo(MetricsConstants.LaunchType launchType, String urlParam) {
        HashMap<String, Object> launchInfo = new HashMap<>();
        launchInfo.put("type", launchType);
        launchInfo.put("params", urlParam);
        return launchInfo;
    }

    /**
     * Final step of every event: when disabled the map is discarded and no base params are added;
     * otherwise base params are added before logEventAsync.
     */
    private void sendEvent(HashMap<String, String> properties, String action, String category) {
        if (this.enabled) {
            this.addBaseParams(properties);

            this.sessionLogs.logEventAsync(action, category, properties);
        }
    }

    //
    // event getters
    //

    private String getLevelId() {

        // Prefers the active puzzle's identifier. With no active puzzle it falls back to the count
        // of solved puzzles, so a user with 12 solved and none open reports level "12".
        Puzzle puzzle = themedPuzzleHandler.getActivePuzzle();

        if (puzzle != null) {
            return puzzle.getIdentifier();

        } else {
            return Integer.toString(user.getAllSolvedPuzzles().size());
        }
    }

    private String getHardCoinsBalance() {
        // The user's hard coin count as decimal text, for example 150 becomes "150".
        return Integer.toString(user.getHardCoins());
    }

    /**
     * Undoes the two listener registrations made in the constructor.
     */
    @Override
    public void finalize() {
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", this);
    }

    //
    //  metric calls
    //

    // Launch will be sent by all of these : local notification, url scheme, regular
    public void logLaunchGame(MetricsConstants.LaunchType launchType, String param) {
        // Launch heartbeat: type comes from getLaunchTypeName, and an optional param such as a URL
        // query is URL-encoded into "sub_type"; a null param leaves sub_type out.
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        String type = getLaunchTypeName(launchType);

        if (type != null) {
            properties.put("type", type);
        }

        if (param != null) {
            properties.put("sub_type", encodeUrlParam(param));
        }

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "Launch", "Heartbeat");
    }

    /**
     * Called by onEvent when the app enters the background.
     */
    public void logExitGame() {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "Exit", "Heartbeat");
    }

    public void logResetEntireGame() {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "ResetGame", "Heartbeat");
    }

    /**
     * No level is put here; addBaseParams adds it inside sendEvent.
     */
    public void logSupportOpened(String eventType) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", eventType);

        this.sendEvent(properties, "Support_Open", "Marketing");
    }

    /**
     * The share methods below differ only in the action name, and all report under category
     * "Social".
     */
    public void logFacebookShare() {
        HashMap<String, String> properties = new HashMap<>();

        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "FacebookShare", "Social");
    }

    public void logTwitterShare() {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "TwitterShare", "Social");
    }

    public void logMailShare() {
        HashMap<String, String> properties = new HashMap<>();

        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "MailShare", "Social");
    }

    public void logMessageShare() {
        HashMap<String, String> properties = new HashMap<>();

        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "MessageShare", "Social");
    }

    public void logInstagramShare() {
        HashMap<String, String> properties = new HashMap<>();

        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "InstagramShare", "Social");
    }

    public void logFirstTap() {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);
    }

    public void logTutorialStart() {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        // The tutorial level is fixed at "0"; addBaseParams keeps it because the key is already
        // present.
        properties.put("level", Integer.toString(0));
        properties.put("hc_bal", this.getHardCoinsBalance());
        properties.put("hc_amt", Integer.toString(0));

        this.sendEvent(properties, "TutorialStart", "Puzzle");
    }

    public void logStageComplete(Puzzle puzzle) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        // Uses the completed puzzle's id rather than the active puzzle's, and its reward as
        // hc_amt.
        properties.put("level", puzzle.getIdentifier());
        properties.put("hc_amt", Integer.toString(puzzle.getReward()));
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "StageComplete", "Puzzle");
    }

    public void logAllComplete(MetricsConstants.PuzzleCompleteType puzzleCompleteType) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        // The name may be null; HashMap accepts a null value, so it is stored as is.
        properties.put("type", getPuzzleCompleteTypeName(puzzleCompleteType));

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "AllComplete", "Puzzle");
    }

    public void logRateMeShow() {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "Show", "RateUs");
    }

    public void logRateMeAttempt(int tag) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());
        // The numeric tag is sent as its decimal string under "type".
        properties.put("type", "" + tag);

        this.sendEvent(properties, "AttemptRateMe", "RateUs");
    }

    public void logRateMeSucceeded(int eventValue, int tag) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());
        properties.put("hc_amt", Integer.toString(eventValue));
        properties.put("type", Integer.toString(tag));

        this.sendEvent(properties, "SuccessRateMe", "RateUs");
    }

    public void logRateMeFailed(int tag) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());
        properties.put("type", "" + tag);

        this.sendEvent(properties, "FailRateMe", "RateUs");
    }

    public void logRateMeReward(int amount) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());
        properties.put("hc_amt", Integer.toString(amount));

        this.sendEvent(properties, "Reward", "RateUs");
    }

    // IAP
    public void logAttemptIAP(IAPProduct product) {
        // The product must be non-null; its id goes under "type" and its value under "hc_amt".
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", product.getProductId());
        properties.put("hc_amt", Integer.toString(product.getValue()));

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "AttempIAP", "Monetization");
    }

    public void logSuccessIAP(IAPProduct product, String placementName) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", product.getProductId());
        properties.put("sub_type", placementName);
        properties.put("hc_amt", Integer.toString(product.getValue()));

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "SuccessIAP", "Monetization");
    }

    public void logFailIAP(IAPProduct product, String reason) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        // Without a product, the caller's reason is replaced by a fixed message, and type and
        // hc_amt are left out.
        if (product != null) {
            properties.put("type", product.getProductId());
            properties.put("hc_amt", Integer.toString(product.getValue()));

        } else {
            reason = "Invalid Product ID or IAP is turned off";
        }

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        // A null or empty reason adds no fail_reason key.
        if (reason != null && !reason.equals("")) {
            properties.put("fail_reason", reason);
        }

        this.sendEvent(properties, "FailIAP", "Monetization");
    }

    public void logSuccessConsumeIAP(IAPProduct product) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", product.getProductId());
        properties.put("hc_amt", Integer.toString(product.getValue()));

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "SuccessConsumeIAP", "Monetization");
    }

    public void logFailConsumeIAP(IAPProduct product, String reason) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        // Same null-product handling as logFailIAP: the reason is replaced by the fixed message.
        if (product != null) {
            properties.put("type", product.getProductId());
            properties.put("hc_amt", Integer.toString(product.getValue()));
        } else {
            reason = "Invalid Product ID or IAP is turned off";
        }

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());


        if (reason != null && !reason.equals("")) {
            properties.put("fail_reason", reason);
        }

        this.sendEvent(properties, "FailConsumeIAP", "Monetization");
    }

    public void logThemePackPurchase(Theme theme) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        // A null theme still sends the event, with only hc_bal and the base params; level is
        // filled in by addBaseParams.
        if (theme != null) {
            properties.put("type", theme.getKey());
            properties.put("hc_amt", Integer.toString(theme.getCost()));
        }

        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "Purchase", "ThemePacks");
    }

    public void logCrossPromo(String appName, String action) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        // Each null argument just omits its key; the event is still sent.
        if (appName != null) {
            properties.put("type", appName);
        }

        if (action != null) {
            properties.put("sub_type", action);
        }

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "CrossPromoTheme", "Marketing");
    }

    public void logAttemptRewardedVideo(VideoAd videoAd) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        // videoAd must be non-null; its value is written with String.valueOf.
        properties.put("type", videoAd.getName());
        properties.put("hc_amt", String.valueOf(videoAd.getValue()));

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "AttemptRewardVideo", "Monetization");
    }

    public void logSuccessRewardedVideo(VideoAd videoAd) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", videoAd.getName());
        properties.put("hc_amt", String.valueOf(videoAd.getValue()));

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "SuccessRewardVideo", "Monetization");
    }

    public void logFailRewardedVideo(VideoAd videoAd, String reason) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", videoAd.getName());
        properties.put("hc_amt", String.valueOf(videoAd.getValue()));

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        if (reason != null && !reason.equals("")) {
            properties.put("fail_reason", reason);
        }

        this.sendEvent(properties, "FailRewardVideo", "Monetization");
    }

    public void logAttemptIncentivizedFacebookLogin(HashMap<String, String> bundle) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        // The bundle must be non-null; a missing "value" entry is reported as "0" coins.
        String hcAmountValue = bundle.get("value");

        if (hcAmountValue == null) {
            hcAmountValue = "0";
        }

        properties.put("hc_amt", hcAmountValue);

        this.sendEvent(properties, "AttemptIncentivizedFacebookLogin", "Monetization");
    }

    public void logSuccessIncentivizedFacebookLogin(HashMap<String, String> bundle) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        String hcAmountValue = bundle.get("value");

        if (hcAmountValue == null) {
            hcAmountValue = "0";
        }

        properties.put("hc_amt", hcAmountValue);

        this.sendEvent(properties, "SuccessIncentivizedFacebookLogin", "Monetization");
    }

    public void logClickedFeaturedApp(String appName) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", appName);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "Click", "FeaturedApp");
    }

    public void logShowFeaturedApp() {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "Show", "FeaturedApp");
    }

    /**
     * Same bundle handling as the Facebook login events: a missing "value" becomes "0".
     */
    public void logAttemptIncentivizedFacebookShare(HashMap<String, String> bundle) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        String hcAmountValue = bundle.get("value");

        if (hcAmountValue == null) {
            hcAmountValue = "0";
        }

        properties.put("hc_amt", hcAmountValue);

        this.sendEvent(properties, "AttemptIncentivizedFacebookShare", "Monetization");
    }

    public void logSuccessIncentivizedFacebookShare(HashMap<String, String> bundle) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        String hcAmountValue = bundle.get("value");

        if (hcAmountValue == null) {
            hcAmountValue = "0";
        }

        properties.put("hc_amt", hcAmountValue);

        this.sendEvent(properties, "SuccessIncentivizedFacebookShare", "Monetization");
    }

    public void logAttemptInterstitialAd(String type, int value) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", type);
        // value + "" gives the decimal text of the int, for example 10 becomes "10".
        properties.put("hc_amt", value + "");

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "AttemptShowInterstitialAd", "Monetization");
    }

    public void logSuccessInterstitialAd(String type, int value) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", type);
        properties.put("hc_amt", value + "");

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "SuccessShowInterstitialAd", "Monetization");
    }

    public void logFailInterstitialAd(String type, int value) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", type);
        properties.put("hc_amt", value + "");

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "FailShowInterstitialAd", "Monetization");
    }

    public void logSuccessRewardDataNetwork(IAPDataNetwork iapDataNetwork) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", iapDataNetwork.getProductId());
        properties.put("hc_amt", iapDataNetwork.getValue() + "");

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "SuccessRewardDataNetwork", "Monetization");
    }

    /**
     * The caller chooses the action name through eventType, and amount is passed through as given,
     * without parsing.
     */
    public void logOfferwallEvent(String eventType, String networkName, String amount) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", networkName);
        properties.put("hc_amt", amount);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, eventType, "Monetization");
    }

    public void logSuccessRedeemCredits(int amount) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());
        properties.put("hc_amt", Integer.toString(amount));

        this.sendEvent(properties, "SuccessRedeemCredits", "RedeemCredits");
    }

    public void logShare(String network, String action) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        // Uses "state" and "details" instead of "type" and "sub_type"; level comes from
        // addBaseParams.
        properties.put("state", action);
        properties.put("details", network);

        this.sendEvent(properties, "Share", "Monetization");
        // This error-level log line runs even when metrics are disabled.
        Log.e("LOGGINGM", network + " " + action + " Share");
    }


    //
    // Boost Logs
    //

    public void logInsufficientCurrency(Boost boost) {
        // Reports the boost the user could not afford, with its cost, under Monetization.
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", boost.getName());
        properties.put("hc_amt", Integer.toString(boost.getCost()));

        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "InsufficientCurrency", "Monetization");
    }

    /**
     * Each wrapper below passes its own action name to logBoostEvent.
     */
    public void logBoostShuffle(Boost boost) {
        logBoostEvent(boost, "Shuffle");
    }

    public void logBoostRevealFirstPhoto(Boost boost) {
        logBoostEvent(boost, "RevealFirstPhoto");
    }

    public void logBoostRevealSecondPhoto(Boost boost) {
        logBoostEvent(boost, "RevealSecondPhoto");
    }

    public void logBoostSkipPuzzle(Boost boost) {
        logBoostEvent(boost, "SkipPuzzle");
    }

    public void logBoostRevealALetter(Boost boost) {
        logBoostEvent(boost, "RevealALetter");
    }

    public void logBoostRemoveALetter(Boost boost) {
        logBoostEvent(boost, "RemoveALetter");
    }

    /**
     * Unlike logBoostEvent, this records the boost name under "type" and uses the fixed action
     * "Purchase" under Monetization.
     */
    public void logPurchase(Boost boost) {
        HashMap<String, String> properties = new HashMap<>();
        addSessionParams(properties);

        properties.put("type", boost.getName());
        properties.put("hc_amt", Integer.toString(boost.getCost()));
        properties.put("level", this.getLevelId());
        properties.put("hc_bal", this.getHardCoinsBalance());

        this.sendEvent(properties, "Purchase", "Monetization");
    }

    /**
     * Gates both session start and event sending from the next event on.
     */
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Only switches the flight value to "-1"; it does not change isDebugMode.
     */
    public void setDebug(boolean enable) {
        this.debugEnabled = enable;
    }

    /**
     * Reads the app's debuggable flag from AppInfo, independently of setDebug; addSessionParams
     * copies it into the session logs.
     */
    public boolean isDebugMode() {
        return AppInfo.debuggable();
    }

    public void setThemedPuzzleHandler(ThemedPuzzleHandler themedPuzzleHandler) {
        this.themedPuzzleHandler = themedPuzzleHandler;
    }

    /**
     * Returns the system version cached at construction.
     */
    public String getAndroidVersion() {
        return this.systemVersion;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Acts only on the two names registered in the constructor. A foreground event logs a Launch
     * with REGULAR type and no param, which is reported as "default", and a background event logs
     * Exit.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND")) {
            logLaunchGame(MetricsConstants.LaunchType.REGULAR, null);

        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND")) {
            logExitGame();
        }
    }
}
