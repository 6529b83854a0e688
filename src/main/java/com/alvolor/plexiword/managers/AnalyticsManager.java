/*
 * Collects game, monetization, social and ad events and forwards each one as a KaEvent to the
 * shared KaAnalytics instance, restricted to a named set of analytics networks. Most public log
 * methods follow one path: addSessionParams stamps device and build identifiers and may start a
 * session log, the method adds its own keys, addCommonMetrics adds level, balance, device and GMT
 * timestamps, and the event is sent; many then send a second, slimmer event to the
 * PHOENIX_FIREBASE set. The state these steps read comes from collaborators injected through
 * setters (config, user, themedPuzzleHandler, featureManager), so those must be supplied before
 * events are logged, and initializeKaAnalyticsNetworks, which needs config, loads the networks and
 * decides whether session logs are started. The class also listens on the default EventCenter and
 * turns resume, background and Facebook login events into launch, exit and authentication logs.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.android.lib.deviceinfo.DeviceInfo;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.helpers.AppEnteredBackgroundHelper;
import com.alvolor.plexiword.helpers.CrashlyticsHelper;
import com.alvolor.plexiword.lib.kaUDID;
import com.alvolor.plexiword.models.Boost;
import com.alvolor.plexiword.models.IAPDataNetwork;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiword.models.VideoAd;
import com.alvolor.plexiword.models.ads.BannerAd;
import com.alvolor.plexiword.models.quests.Quest;
import com.alvolor.sharedlibs.Multiplayer.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.errorlog.KaErrorLogStringUtil;
import com.alvolor.sharedlibs.kaAnalytics.AnalyticsNetworks.KaFirebaseAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.AnalyticsNetworks.KaPhoenixAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.AnalyticsNetworks.KaSessionLogsAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.AnalyticsNetworks.KaTenjinAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalytics;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.alvolor.sharedlibs.sessionlogs.KaSessionLogs;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.sharedlibs.utils.Log;
import com.scottyab.rootbeer.RootBeer;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.solovyev.android.checkout.Purchase;

/**
 * Subscribes itself to three EventCenter names in its constructor, so onEvent can run once
 * construction returns; its handlers go through the same log methods and collaborators as direct
 * callers, so the setters below should have run before those events arrive.
 */
public class AnalyticsManager implements EventListener {

    /**
     * Set only by initializeKaAnalyticsNetworks from the session-log network's enabled flag; while
     * it is false, addSessionParams stamps its keys but skips starting a session log.
     */
    private boolean sessionLogsEnabled;
    /**
     * Gate checked first by logLifetimeValues, which returns at once while this is false.
     */
    private boolean ltvLoggingEnabled;

    /**
     * Held so initializeKaAnalyticsNetworks can later pass it to the Tenjin, Firebase and Phoenix
     * network constructors; checkRootAccess receives it as a parameter instead.
     */
    private Context context;

    /**
     * These five identifiers are read once in the constructor and reused for every event
     * afterwards; nothing here refreshes them, so a change in the underlying value is not seen
     * until a new instance is built.
     */
    private String packageName;
    private String androidId;
    private String buildVersion;
    private String systemVersion;
    private String deviceModel;
    /**
     * Recomputed on every addSessionParams call rather than set once: "-1" in debug builds,
     * otherwise the config's flight number as text.
     */
    private String flight;

    /**
     * Captured once in the constructor; it decides the flight value, the session logs' debug flag
     * and the debug argument given to the Firebase network.
     */
    private boolean debugMode;
    /**
     * Starts false and is written later by the root-check thread, or by setIsJailBroken; a read
     * made before that thread finishes sees false.
     */
    private boolean jailBroken;

    /**
     * Shared session-log instance; addSessionParams starts a session on it for each event while
     * session logs are enabled.
     */
    private KaSessionLogs sessionLogs;
    /**
     * Local player taken once at construction; logAuthenticationEvent reads kaUserId from this
     * same object each time and does not fetch the local player again.
     */
    private KaPlatformUser platformUser;

    /**
     * The four collaborators below are set only through their setters and start out null; most log
     * methods dereference user and themedPuzzleHandler directly, and addSessionParams dereferences
     * config outside debug mode.
     */
    private PlexiwordConfig config;
    private User user;
    private ThemedPuzzleHandler themedPuzzleHandler;
    private FeatureManager featureManager;

    /**
     * Reads device and build facts, starts the background root check and subscribes to three event
     * names; it does not supply config, user, themedPuzzleHandler or featureManager, which the log
     * methods still need.
     */
    public AnalyticsManager(Context context) {
        // Obtained first so the shared session-log object exists before any listener registered
        // below can trigger a log call.
        sessionLogs = KaSessionLogs.getSharedInstance(context);

        this.context = context;

        packageName = AppInfo.getPackageName(context);
        androidId = kaUDID.getAndroidId(this.context);
        buildVersion = AppInfo.getBuildVersion();
        systemVersion = DeviceInfo.getSystemVersion();
        deviceModel = DeviceInfo.getDeviceModel();
        // Evaluated here once so every later event in this instance sees the same debug flag, even
        // though isDebugMode itself can be called again.
        debugMode = isDebugMode();

        platformUser = KaPlatformUser.getLocalPlayer();

        // Returns immediately; the rooted result is written into jailBroken later from another
        // thread.
        checkRootAccess(context);

        // Each name maps in onEvent to one call: resume to logLaunchGame, background to
        // logExitGame and Facebook login to logAuthenticationWithMethod.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ON_RESUME", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.facebook.login", this);
    }

    /**
     * Callers that set their own "level" or "hc_bal" run this before their puts, so theirs stay.
     * "uniqueid" repeats the value addSessionParams already stored.
     */
    private void addCommonMetrics(HashMap<String, String> dictionary) {
        // put replaces any earlier value, so for callers that stored level and hc_bal before
        // calling this, these two lines overwrite them with results of the same two calls; only
        // callers whose own values differ need the ordering the method comment describes.
        dictionary.put("level", getCurrentLevel()); //Most recently played level
        dictionary.put("hc_bal", getHardCoinsString()); //Current total coins balance
        // device, uniqueid and ios come from the fields read in the constructor, so they cost
        // nothing per event; the ios key holds the Android system version string.
        dictionary.put("device", deviceModel); //Device model
        dictionary.put("uniqueid", androidId); //Unique device ID
        dictionary.put("ios", systemVersion); //Operating system version
        // Both values use GMT whatever the device's time zone, and neither is zero-padded; see
        // getGmtDate and getGmtTime for the exact shapes.
        dictionary.put("date", getGmtDate()); //GMT date: year-month-day
        dictionary.put("time", getGmtTime()); //GMT time: hour-minute-second
    }

    /**
     * Falls back from the active puzzle to the next puzzle, and to the literal
     * "no_available_puzzle" when neither exists. Unlike getCurrentLevel it has no null check on
     * themedPuzzleHandler, so that handler must already be set; logBannerAd is its caller.
     */
    private String getCurrentPuzzleId() {
        String puzzleId;
        Puzzle puzzle = themedPuzzleHandler.getActivePuzzle();
        if (puzzle == null) {
            puzzle = themedPuzzleHandler.getNextPuzzle();
            if (puzzle == null) {
                puzzleId = "no_available_puzzle";
            } else {
                puzzleId = puzzle.getIdentifier();
            }
        } else {
            puzzleId = puzzle.getIdentifier();
        }
        return puzzleId;
    }

    /**
     * Static helper that needs no instance: it stores the LaunchType enum value itself under
     * "type" (not the text from getLaunchTypeName) and the raw, unencoded url under "params"; a
     * null url is kept as a null value, which HashMap allows.
     */
    public static HashMap<String, Object> createLaunchInfo(MetricsConstants.LaunchType launchType, String url) {
        HashMap<String, Object> launchInfo = new HashMap<>();
        launchInfo.put("type", launchType);
        launchInfo.put("params", url);
        return launchInfo;
    }

    /**
     * Buckets a coin balance with strict greater-than tests, so each boundary belongs to the lower
     * bucket: 1500 gives "500-1.5k", 1501 gives "1.5k+", 50 gives "0-50", and zero or negative
     * balances also give "0-50". compareTo is used rather than equals, so 500.00 and 500 compare
     * as the same value despite different scales.
     */
    private String getBalanceRange(BigDecimal balance) {
        if (balance.compareTo(new BigDecimal(1500)) > 0) {
            return "1.5k+";
        } else if (balance.compareTo(new BigDecimal(500)) > 0) {
            return "500-1.5k";
        } else if (balance.compareTo(new BigDecimal(150)) > 0) {
            return "150-500";
        } else if (balance.compareTo(new BigDecimal(50)) > 0) {
            return "50-150";
        } else {
            return "0-50";
        }
    }

    /**
     * Formats today's GMT date as year-month-day joined by hyphens, with no zero padding, for the
     * "date" key in addCommonMetrics.
     */
    private String getGmtDate() {
        Calendar cal = Calendar.getInstance();
        // Setting the zone after getInstance makes the field reads below return GMT values rather
        // than device-local ones.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        // Calendar.MONTH is zero-based, hence the +1; month index 8 with day 7 ends in "-9-7", not
        // "-09-07".
        return Integer.toString(year) + "-" + Integer.toString(month + 1) + "-" + Integer.toString(day);
    }

    /**
     * Form-encodes with UTF-8, so spaces become "+" and reserved characters become percent
     * escapes, e.g. "a b&c" becomes "a+b%26c". The catch is required because this URLEncoder
     * overload declares the checked UnsupportedEncodingException; if it is ever thrown,
     * KaErrorLogStringUtil's percent-escaping produces the value instead. Its only caller is
     * logLaunchGame.
     */
    private String urlEncode(String value) {
        String encoded;
        try {
            encoded = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.printStackTrace(e);
            encoded = KaErrorLogStringUtil.stringByAddingPercentEscapesUsingEncoding(value, "UTF-8");
        }
        return encoded;
    }

    /**
     * Returns the active puzzle's identifier when a puzzle is active, otherwise the number of
     * solved puzzles as text, e.g. "12" after twelve solves, so the "level" key can carry either
     * form. "0" is returned while the handler is unset; the solved-count branch needs user to be
     * set.
     */
    private String getCurrentLevel() {
        if (themedPuzzleHandler == null) {
            return "0";
        }

        Puzzle puzzle = themedPuzzleHandler.getActivePuzzle();
        String currentLevel;

        if (puzzle != null) {
            currentLevel = puzzle.getIdentifier();
        } else {
            currentLevel = Integer.toString(user.getAllSolvedPuzzles().size());
        }

        return currentLevel;
    }

    /**
     * 24-hour GMT time joined with hyphens and not zero-padded, so 9:05:03 becomes "9-5-3".
     */
    private String getGmtTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        return Integer.toString(hour) + "-" + Integer.toString(minute) + "-" + Integer.toString(second);
    }

    /**
     * Whole hours elapsed, each long division truncating toward zero: a gap of 7,199,999 ms gives
     * 7199 s, then 119 min, then 1 hour. A prevDate in the future gives zero for gaps under an
     * hour and a negative count beyond that.
     */
    private long hoursSince(Date prevDate) {
        Date currentDate = new Date();
        long diff = currentDate.getTime() - prevDate.getTime();
        long diffSeconds = diff / 1000;
        long diffMinutes = diffSeconds / 60;
        return diffMinutes / 60;
    }

    /**
     * Runs RootBeer's root detection on a new thread so the constructor does not wait for it.
     * UnsatisfiedLinkError and ExceptionInInitializerError, raised when native code or static
     * initialization fails, are recorded as not rooted; any other throwable is not caught and ends
     * that thread without writing the field.
     */
    private void checkRootAccess(final Context context) {
        Thread userDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RootBeer rootBeer = new RootBeer(context);
                    AnalyticsManager.this.jailBroken = rootBeer.isRooted();

                } catch (UnsatisfiedLinkError | ExceptionInInitializerError e) {
                    AnalyticsManager.this.jailBroken = false;
                }
            }
        });
        userDataThread.start();
    }

    /**
     * Three-valued so a missing user is distinguishable: "NA" when no user is set, otherwise "YES"
     * or "NO" from hasBoughtIAP. Only logVideoAdRewardSuccess calls it, for is_paying_user.
     */
    private String getPayingStatus() {
        if (user == null) {
            return "NA";
        }
        if (user.hasBoughtIAP()) {
            return "YES";
        } else {
            return "NO";
        }
    }

    /**
     * Shared body of the six logBoost* wrappers: the event name is the boost kind passed in, the
     * category is "Boost" and hc_amt is the boost's cost. It writes no Crashlytics breadcrumb and
     * sends only to the KASESSION_LOG_PHOENIX set.
     */
    private void logBoostEvent(Boost boost, String stringID) {
        HashMap<String, String> metrics = new HashMap<>();

        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        metrics.put("hc_amt", Integer.toString(boost.getCost()));

        KaEvent event = new KaEvent();
        event.evntName = stringID;
        event.category = "Boost";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Shared Ad_Viewed event used by the rewarded-video attempt, fail and success paths, with
     * state holding the lifecycle word each caller passes. It skips session and common metrics and
     * goes only to PHOENIX_FIREBASE.
     */
    private void logAdViewed(String triggeredBy, String details, String network, int value, String state) {
        CrashlyticsHelper.log("Ad_Viewed: " + triggeredBy + "-" + network + "-" + state);

        // Null or empty details become "no_details" so the key never carries an empty value.
        if (details == null || details.equals("")) {
            details = "no_details";
        }

        HashMap<String, String> metrics = new HashMap<>();
        metrics.put("triggered_by", triggeredBy);
        metrics.put("details", details);
        metrics.put("state", state);
        metrics.put("network", network);
        metrics.put("value", Integer.toString(value));

        KaEvent event = new KaEvent();
        event.evntName = "Ad_Viewed";
        event.setMetricsData(metrics);
        // value travels twice: as text under "value" in the string map, and here as the int itself
        // under customerValueIncreaseAmount.
        event.addOtherMetricsData("customerValueIncreaseAmount", value);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event, KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Recomputes flight, optionally starts a session log, then stamps uniqueid, version and flight
     * into the map. Outside debug mode it reads config, so setConfig must have run before any
     * event that passes through here. While sessionLogsEnabled is true, startSession is called on
     * every such event with the current identifiers and flight.
     */
    private void addSessionParams(HashMap<String, String> metrics) {
        if (debugMode) {
            flight = "-1";
        } else {
            flight = Integer.toString(config.getFlight());
        }
        if (sessionLogsEnabled) {
            sessionLogs.startSession(packageName, androidId, buildVersion, flight);

            // Reapplied after each startSession so the session logs' debug output follows this
            // build's debug flag.
            sessionLogs.debugLogEnabled = debugMode;
        }

        metrics.put("uniqueid", androidId);
        metrics.put("version", buildVersion);
        metrics.put("flight", flight);
    }

    /**
     * Gathers lifetime-value figures for the current user: purchase and video-ad totals, their
     * 90-day counterparts, the combined total, each also scaled by 1000, plus hours since the last
     * purchase and last video ad. It returns early unless ltvLoggingEnabled is true and a user is
     * set; setIsJailBroken is its caller.
     */
    private void logLifetimeValues() {
        if (!ltvLoggingEnabled) {
            return;
        }
        if (user == null) {
            return;
        }

        boolean hasBoughtIap = user.hasBoughtIAP();

        // Up to two decimals, trailing zeros dropped and no thousands separators: 1234.5 formats
        // as "1234.5", 1234.567 as "1234.57" and 12.00 as "12".
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(0);
        df.setGroupingUsed(false);

        BigDecimal lifetimeValueFromInAppPurchases = user.mLifetimeValueFromInAppPurchases;
        BigDecimal lifetimeValueFromVideoAds = user.mLifetimeValueFromVideoAds;

        BigDecimal getInAppPurchaseValue90Days = user.inAppPurchaseValueLast90Days();
        BigDecimal getVideoAdValue90Days = user.watchVideoAdValueLast90Days();

        // Combined value is purchases plus video ads; 4.99 and 0.35 give 5.34.
        BigDecimal totalLifetimeValue = lifetimeValueFromInAppPurchases.add(lifetimeValueFromVideoAds);

        String formattedLifetimeValueInAppPurchases = df.format(lifetimeValueFromInAppPurchases);
        String formattedLifetimeValueVideoAds = df.format(lifetimeValueFromVideoAds);
        String formattedLifetimeValueInAppPurchases90 = df.format(getInAppPurchaseValue90Days);
        String formattedLifetimeValueVideoAds90 = df.format(getVideoAdValue90Days);
        String formattedTotalLifetimeValue = df.format(totalLifetimeValue);

        // The "Mill" strings are the same values times 1000 under the same format: 0.35 becomes
        // "350" and 0.0025 becomes "2.5".
        String lifetimeValueAnalyticsMillInAppPurchases = df.format(lifetimeValueFromInAppPurchases.multiply(new BigDecimal(1000)));
        String lifetimeValueAnalyticsMillVideoAds = df.format(lifetimeValueFromVideoAds.multiply(new BigDecimal(1000)));
        String lifetimeValueAnalyticsMillInAppPurchases90 = df.format(getInAppPurchaseValue90Days.multiply(new BigDecimal(1000)));
        String lifetimeValueAnalyticsMillVideoAds90 = df.format(getVideoAdValue90Days.multiply(new BigDecimal(1000)));
        String lifetimeValueAnalyticsTotalMill = df.format(totalLifetimeValue.multiply(new BigDecimal(1000)));

        //Hours since the last in-app purchase and the last watched video ad
        long hcLastPurchasedSinceHours = 0;
        // A missing date leaves the count at 0, the same result as a purchase made less than an
        // hour ago.
        if (user.mLastInAppPurchaseDate != null) {
            hcLastPurchasedSinceHours = hoursSince(user.mLastInAppPurchaseDate);
        }
        long adLastWatchedSinceHours = 0;
        if (user.mLastWatchVideoAdDate != null) {
            adLastWatchedSinceHours = hoursSince(user.mLastWatchVideoAdDate);
        }

        BigDecimal hcAmountLastPurchased = user.mLastInAppPurchaseAmount;
        String currentBalanceOfHC = Integer.toString(user.getHardCoins());
        String numPuzzlesSolved = Integer.toString(user.getAllSolvedPuzzles().size());
    }

    /**
     * Builds the four analytics networks from config.getAnalyticsNetworks(), loads them into
     * KaAnalytics and registers each one that implements KaUserConsent with the consent manager.
     * When that JSON object is null nothing is built and sessionLogsEnabled keeps its previous
     * value. config must be set first.
     */
    public void initializeKaAnalyticsNetworks() {
        JSONObject networksJsonObject = config.getAnalyticsNetworks();
        if (networksJsonObject == null) {
            return;
        }

        JSONObject kaSessionLogObj = null;
        JSONObject tenjinObj = null;
        JSONObject firebaseObj = null;
        JSONObject phoenixObj = null;

        try {
            // optJSONObject returns null for a missing key, so a missing key leaves only its own
            // object null. The phoenix lookup is last, so a missing phoenix key affects no other.
            kaSessionLogObj = networksJsonObject.optJSONObject("com.alvolor.kaSessionLogs");
            networksJsonObject.optJSONObject("com.alvolor.localytics");
            tenjinObj = networksJsonObject.optJSONObject("com.alvolor.tenjin");
            firebaseObj = networksJsonObject.optJSONObject("com.alvolor.firebase");
            phoenixObj = networksJsonObject.getJSONObject("com.alvolor.phoenix");

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }

        // Each wrapper is built even from a null JSON object, so once control reaches this point
        // all four networks are constructed.
        KaAnalyticsNetworkConfigData kaSessionLogConfigData = new KaAnalyticsNetworkConfigData(kaSessionLogObj);
        KaAnalyticsNetworkConfigData tenjinConfigData = new KaAnalyticsNetworkConfigData(tenjinObj);
        KaAnalyticsNetworkConfigData firebaseConfigData = new KaAnalyticsNetworkConfigData(firebaseObj);
        KaAnalyticsNetworkConfigData phoenixConfigData = new KaAnalyticsNetworkConfigData(phoenixObj);

        KaAnalyticsNetwork kaSessionLogNetwork = new KaSessionLogsAnalyticsNetwork(kaSessionLogConfigData);
        KaAnalyticsNetwork tenjinNetwork = new KaTenjinAnalyticsNetwork(tenjinConfigData, context);
        KaAnalyticsNetwork firebaseNetwork = new KaFirebaseAnalyticsNetwork(firebaseConfigData, context, debugMode);
        // Phoenix is the only network given a fixed application identifier string besides its
        // config data and context.
        KaAnalyticsNetwork phoenixNetwork = new KaPhoenixAnalyticsNetwork(context, "com.alvolor.plexiwordandroid", phoenixConfigData);

        // This flag is what lets addSessionParams start session logs on later events.
        sessionLogsEnabled = kaSessionLogNetwork.isNetworkEnabled;

        ArrayList<KaAnalyticsNetwork> networkArrayList = new ArrayList<>();
        networkArrayList.add(kaSessionLogNetwork);
        networkArrayList.add(tenjinNetwork);
        networkArrayList.add(firebaseNetwork);
        networkArrayList.add(phoenixNetwork);

        // Networks are handed over in list order: session logs, Tenjin, Firebase, Phoenix.
        KaAnalytics.getSharedInstance().loadAllNetworksFromAnalyticsNetworksArray(networkArrayList);

        // Consent registration happens after loading, and only for networks whose class implements
        // KaUserConsent.
        for (KaAnalyticsNetwork analyticsNetwork: networkArrayList) {
            if (analyticsNetwork instanceof KaUserConsent) {
                KaUserConsentManager.addGDPRCompliantProvider((KaUserConsent) analyticsNetwork);
            }
        }
    }

    /**
     * getPuzzleCompleteName returns null for any PuzzleCompleteType besides ALL and
     * ALL_WITH_DOWNLOAD, and HashMap stores that null under "type".
     */
    public void logAllComplete(MetricsConstants.PuzzleCompleteType type) {
        CrashlyticsHelper.log("AllComplete");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", getPuzzleCompleteName(type));
        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "AllComplete";
        event.category = "Puzzle";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * type carries the store product id and hc_amt the product's getValue() as text; iapProduct
     * must not be null because both the breadcrumb and the metrics read it.
     */
    public void logAttemptIAP(IAPProduct iapProduct) {
        CrashlyticsHelper.log("AttempIAP : " + iapProduct.getProductId());

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", iapProduct.getProductId());
        metrics.put("hc_amt", Integer.toString(iapProduct.getValue()));
        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "AttempIAP";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * The reward is read from info under "value" and defaults to "0" when that key is absent or
     * null; info itself must not be null.
     */
    public void logAttemptIncentivizedFacebookLogin(HashMap<String, String> info) {
        CrashlyticsHelper.log("AttemptIncentivizedFacebookLogin");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        String value = info.get("value");
        if (value == null) {
            value = "0";
        }
        metrics.put("hc_amt", value);

        KaEvent event = new KaEvent();
        event.evntName = "AttemptIncentivizedFacebookLogin";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Same shape as the incentivized login logger: hc_amt from info's "value" entry, "0" when
     * missing, and info must be non-null.
     */
    public void logAttemptIncentivizedFacebookShare(HashMap<String, String> info) {
        CrashlyticsHelper.log("AttemptIncentivizedFacebookShare");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        String value = info.get("value");
        if (value == null) {
            value = "0";
        }
        metrics.put("hc_amt", value);

        KaEvent event = new KaEvent();
        event.evntName = "AttemptIncentivizedFacebookShare";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Sends two events: AttemptRewardVideo with the ad's name and value, where the current level
     * goes under puzzle_id and addCommonMetrics adds it again under level, then Ad_Viewed through
     * logAdViewed with state "attempt". Only the second path writes a breadcrumb.
     */
    public void logAttemptRewardedVideo(VideoAd videoAd, String triggeredBy, String details, String network, int value) {
        HashMap<String, String> metrics = new HashMap<>();

        addSessionParams(metrics);

        metrics.put("type", videoAd.getName());
        metrics.put("hc_amt", videoAd.getValue()+"");
        metrics.put("puzzle_id", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "AttemptRewardVideo";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);

        logAdViewed(triggeredBy, details, network, value, "attempt");
    }

    /**
     * sub_type packs the failure as "Failed - code - message", e.g. "Failed - 401 - Unauthorized"
     * for code 401.
     */
    public void logAuthFail(int code, String message, String network) {
        CrashlyticsHelper.log("ServerAuthentication FAIL: " + network);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", network);
        metrics.put("sub_type", "Failed - " + code + " - " + message);

        KaEvent event = new KaEvent();
        event.evntName = "ServerAuthentication";
        event.category = "Social";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * sub_type is the platform user's kaUserId and is left out while that id is null; platformUser
     * itself must be non-null since its field is read directly.
     */
    public void logAuthenticationEvent(String network, String kooId) {
        CrashlyticsHelper.log("ServerAuthentication SUCCESS : " + network);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", network);
        String kaUserId = platformUser.kaUserId;
        if (kaUserId != null) {
            metrics.put("sub_type", kaUserId);
        }

        KaEvent event = new KaEvent();
        event.evntName = "ServerAuthentication";
        event.category = "Social";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Skips session and common metrics and goes straight to PHOENIX_FIREBASE; "amount" is the
     * current hard-coin balance, so user must be set. onEvent calls it with "Facebook", "yes" and
     * "success" when a Facebook login event arrives.
     */
    public void logAuthenticationWithMethod(String method, String incentivized, String state) {
        CrashlyticsHelper.log("Authentication: " + method);

        HashMap<String, String> metrics = new HashMap<>();
        metrics.put("amount", getHardCoinsString());
        metrics.put("incentivized", incentivized);
        metrics.put("method", method);
        metrics.put("state", state);

        KaEvent event = new KaEvent();
        event.evntName = "Authentication";
        event.setMetricsData(metrics);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Sends a detailed Ad_Banner_Success or Ad_Banner_Failed event to the session-log set, then an
     * LTV_Ad_Banner event to PHOENIX_FIREBASE that carries the state word from getStatusName and
     * the trigger.
     */
    public void logBannerAd(BannerAd bannerAd, MetricsConstants.Status bannerStatus, String triggeredBy) {
        CrashlyticsHelper.log("LTV_Ad_Banner: " + bannerAd.getProvider().getName() + "-" + getStatusName(bannerStatus));

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        // Reads user and, through getCurrentPuzzleId, themedPuzzleHandler, so both must be set;
        // hc_amt here holds the coin balance, not a cost.
        metrics.put("puzzle_count", "" + user.getAllSolvedPuzzles().size());
        metrics.put("puzzle_id", getCurrentPuzzleId());
        metrics.put("hc_amt", getHardCoinsString());
        metrics.put("type", bannerAd.getBannerAdSource());
        metrics.put("sub_type", bannerAd.getProvider().getName());


        String eventName = null;
        int value = 0;
        // Only SUCCESS yields the success name and a nonzero value; ATTEMPT and every other status
        // take the default branch and are logged as Ad_Banner_Failed.
        switch (bannerStatus) {
            case SUCCESS:
                eventName = "Ad_Banner_Success";
                // The provider's event value is scaled by 1000 and truncated by the int cast: 0.5
                // gives 500, while 0.0005 gives about 0.5, which the cast drops to 0.
                value = (int) (bannerAd.getProvider().getEventValue() * 1000);
                break;
            default:
                eventName = "Ad_Banner_Failed";
                break;
        }

        KaEvent event = new KaEvent();
        event.evntName = eventName;
        event.category = "LTV_Event";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();
        metrics2.put("network", bannerAd.getProvider().getName());
        metrics2.put("state", getStatusName(bannerStatus));
        // Double.toString keeps the fraction, so an event value of 0.5 is sent as "500.0", while
        // the int path above discards any fraction.
        metrics2.put("value", Double.toString(bannerAd.getProvider().getEventValue() * 1000));
        metrics2.put("source", bannerAd.getBannerAdSource());
        metrics2.put("triggered_by", triggeredBy);

        KaEvent event2 = new KaEvent();
        event2.evntName = "LTV_Ad_Banner";
        event2.category = "LTV_Event";
        event2.setMetricsData(metrics2);

        // The extra is attached only for a positive value, so failed banners, and successes whose
        // scaled value truncates to 0, carry none.
        if (value > 0) {
            event2.addOtherMetricsData("customerValueIncreaseAmount", value);
        }

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Each logBoost* wrapper only supplies the event name; cost, balance, level and routing all
     * come from logBoostEvent.
     */
    public void logBoostRemoveALetter(Boost boost) {
        logBoostEvent(boost, "RemoveALetter");
    }

    public void logBoostRevealALetter(Boost boost) {
        logBoostEvent(boost, "RevealALetter");
    }

    public void logBoostRevealFirstPhoto(Boost boost) {
        logBoostEvent(boost, "RevealFirstPhoto");
    }

    public void logBoostRevealSecondPhoto(Boost boost) {
        logBoostEvent(boost, "RevealSecondPhoto");
    }

    public void logBoostShuffle(Boost boost) {
        logBoostEvent(boost, "Shuffle");
    }

    public void logBoostSkipPuzzle(Boost boost) {
        logBoostEvent(boost, "SkipPuzzle");
    }

    /**
     * Carries only the session and common metrics, with no keys of its own, under the AgeGate
     * category.
     */
    public void logCertifiedNetworksOnly() {
        CrashlyticsHelper.log("EnableCertifiedNetworksOnly");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        KaEvent event = new KaEvent();
        event.evntName = "EnableCertifiedNetworksOnly";
        event.category = "AgeGate";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * type is the featured app id; no Crashlytics breadcrumb is written for this click.
     */
    public void logClickedFeaturedApp(String appId) {
        HashMap<String, String> metrics = new HashMap<>();

        addSessionParams(metrics);

        metrics.put("type", appId);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "Click";
        event.category = "FeaturedApp";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * hc_amt is the reward amount granted for the interstitial, next to the balance in hc_bal.
     */
    public void logCollectInterstitialReward(int rewardAmount) {
        CrashlyticsHelper.log("CollectInterstitialAdsReward: " + rewardAmount);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        metrics.put("hc_amt", Integer.toString(rewardAmount));

        KaEvent event = new KaEvent();
        event.evntName = "CollectInterstitialAdsReward";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Logs the quest twice: a "Complete" event with full metrics to the session-log set, then a
     * compact Quest_Complete with name, reward and level to PHOENIX_FIREBASE; hc_bal in the first
     * event comes from addCommonMetrics alone.
     */
    public void logCollectQuestReward(Quest quest) {
        CrashlyticsHelper.log("Quest_Complete: " + quest.getTitle());

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", quest.getTitle());
        metrics.put("level", getCurrentLevel());
        metrics.put("hc_amt", Integer.toString(quest.getRewardAmount()));

        KaEvent event = new KaEvent();
        event.evntName = "Complete";
        event.category = "Quest";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("name", quest.getTitle());
        metrics2.put("reward", Integer.toString(quest.getRewardAmount()));
        metrics2.put("level", getCurrentLevel());

        KaEvent event2 = new KaEvent();
        event2.evntName = "Quest_Complete";
        event2.category = "Quest";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Calls addCommonMetrics before its own puts, so the caller's levelId, rewardAmount and
     * coinBalances replace the computed level and balance. The second event carries all six caller
     * strings unchanged, with levelIncrement stored under "order".
     */
    public void logCompleteLevelWithLevelId(String levelId, String levelIncrement, String themeTitle, String puzzleSolved, String coinBalances, String rewardAmount) {
        CrashlyticsHelper.log("Complete_Level: " + levelId);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);
        addCommonMetrics(metrics);

        metrics.put("level", levelId);
        metrics.put("hc_amt", rewardAmount);
        metrics.put("hc_bal", coinBalances);

        KaEvent event = new KaEvent();
        event.evntName = "StageComplete";
        event.category = "Puzzle";

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("level_id", levelId);
        metrics2.put("order", levelIncrement);
        metrics2.put("theme_name", themeTitle);
        metrics2.put("puzzle_count", puzzleSolved);
        metrics2.put("coin_balance", coinBalances);
        metrics2.put("reward", rewardAmount);

        KaEvent event2 = new KaEvent();
        event2.evntName = "Complete_Level";
        event2.category = "Puzzle";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * A null action or param simply leaves out type or sub_type instead of storing a null value.
     */
    public void logCrossPromo(String action, String param) {
        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        if (action != null) {
            metrics.put("type", action);
        }
        if (param != null) {
            metrics.put("sub_type", param);
        }
        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "CrossPromoTheme";
        event.category = "Marketing";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Sends the PHOENIX_FIREBASE event first, keyed "bundleId", then the session-log event with
     * "type" plus session and common metrics; logCrossPromoStart, logSearchQuestRewarded and
     * logSearchQuestStart follow the same two-step shape.
     */
    public void logCrossPromoRewarded(String promoName) {
        CrashlyticsHelper.log("Cross_Promo_Reward: " + promoName);

        HashMap<String, String> metrics = new HashMap<>();
        metrics.put("bundleId", promoName);

        KaEvent event = new KaEvent();
        event.evntName = "Cross_Promo_Reward";
        event.category = "CrossPromo";
        event.setMetricsData(metrics);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("type", promoName);

        addSessionParams(metrics2);
        addCommonMetrics(metrics2);

        KaEvent event2 = new KaEvent();
        event2.evntName = "CrossPromoReward";
        event2.category = "CrossPromo";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);
    }

    /**
     * Same two events as the cross-promo reward logger, with "Start" names; the bundle id goes
     * under "bundleId" in the first and "type" in the second.
     */
    public void logCrossPromoStart(String promoBundleId) {
        CrashlyticsHelper.log("Cross_Promo_Start: " + promoBundleId);

        HashMap<String, String> metrics = new HashMap<>();
        metrics.put("bundleId", promoBundleId);

        KaEvent event = new KaEvent();
        event.evntName = "Cross_Promo_Start";
        event.category = "CrossPromo";
        event.setMetricsData(metrics);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("type", promoBundleId);

        addSessionParams(metrics2);
        addCommonMetrics(metrics2);

        KaEvent event2 = new KaEvent();
        event2.evntName = "CrossPromoStart";
        event2.category = "CrossPromo";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);
    }

    /**
     * No session or common metrics; value is sent as text under "value" and as the int extra
     * customerValueIncreaseAmount.
     */
    public void logDataNetworkInitialize(String type, int value, String state) {
        CrashlyticsHelper.log("Data_Network_Initialize: " + type + "-" + value + "-" + state);

        HashMap<String, String> metrics = new HashMap<>();

        metrics.put("network", type);
        metrics.put("state", state);
        metrics.put("value", Integer.toString(value));

        KaEvent event = new KaEvent();
        event.evntName = "Data_Network_Initialize";
        event.setMetricsData(metrics);
        event.addOtherMetricsData("customerValueIncreaseAmount", value);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);

    }

    /**
     * The session-log event joins action and label into one sub_type such as "tap-banner" for
     * action "tap" and label "banner"; the PHOENIX_FIREBASE event keeps them apart as state and
     * source.
     */
    public void logDealsEvent(String eventAction, String eventLabel, String promoId) {
        CrashlyticsHelper.log("Deals: " + promoId + "-" + eventAction + "-" + eventLabel);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", promoId);

        String value = eventAction + "-" + eventLabel;

        metrics.put("sub_type", value);

        KaEvent event = new KaEvent();
        event.evntName = "Deals";
        event.category = "Marketing";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("bundleId", promoId);
        metrics2.put("source", eventLabel);
        metrics2.put("state", eventAction);

        KaEvent event2 = new KaEvent();
        event2.evntName = "Deals";
        event2.category = "Marketing";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Sends a session-log event named from state, then Enable_Interstitial_Ad_Popup carrying the
     * raw state unchanged; state must be non-null because equals is called on it.
     */
    public void logEnableInterstitialAdPopupWithState(String state) {
        CrashlyticsHelper.log("Enable_Interstitial_Ad_Popup: " + state);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        // Case-sensitive mapping: "show" gives the Attempt name, "YES" the Success name and
        // "later" the Fail name; any other value leaves the event name as the empty string.
        String stringID = "";
        if (state.equals("show")) {
            stringID = "AttemptEnableInterstitialAdPopup";
        } else if(state.equals("YES")) {
            stringID = "SuccessEnableInterstitialAdPopup";
        } else if (state.equals("later")) {
            stringID = "FailEnableInterstitialAdPopup";
        }

        KaEvent event = new KaEvent();
        event.evntName = stringID;
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("state", state);

        KaEvent event2 = new KaEvent();
        event2.evntName = "Enable_Interstitial_Ad_Popup";
        event2.category = "Monetization";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Sent once with full metrics to the session-log set and once with only type to
     * PHOENIX_FIREBASE; onEvent calls it with the screen name taken from the background event.
     */
    public void logExitGame(String type) {
        CrashlyticsHelper.log("Exit: " + type);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        metrics.put("type", type);

        KaEvent event = new KaEvent();
        event.evntName = "Exit";
        event.category = "Heartbeat";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("type", type);

        KaEvent event2 = new KaEvent();
        event2.setMetricsData(metrics2);
        event2.evntName = "Exit";
        event2.category = "Heartbeat";

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Carries level and hc_bal plus common metrics under the Social category, sent to the
     * KASESSION_LOG_PHOENIX set.
     */
    public void logFacebookShare() {
        CrashlyticsHelper.log("MessageShare");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "FacebookShare";
        event.category = "Social";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * With a null product, type and hc_amt are omitted and the reason text is appended to state,
     * so a null state turns into "null Invalid Product ID or IAP is turned off" through string
     * concatenation. sub_type is stored only when the final state is non-empty.
     */
    public void logFailConsumeIAP(IAPProduct iapProduct, String state) {
        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        if (iapProduct != null) {
            metrics.put("type", iapProduct.getProductId());
            metrics.put("hc_amt", Integer.toString(iapProduct.getValue()));
        } else {
            state = state + " Invalid Product ID or IAP is turned off";
        }

        CrashlyticsHelper.log("FailConsumeIAP: " + state);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        if (state != null && !(state.equals(""))) {
            metrics.put("sub_type", state);
        }

        KaEvent event = new KaEvent();
        event.evntName = "FailConsumeIAP";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Unlike the consume-failure logger, a null product replaces state outright; the breadcrumb is
     * written after that, so it shows the substituted text.
     */
    public void logFailIAP(IAPProduct iapProduct, String state) {
        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        if (iapProduct != null) {
            metrics.put("type", iapProduct.getProductId());
            metrics.put("hc_amt", Integer.toString(iapProduct.getValue()));
        } else {
            state = "Invalid Product ID or IAP is turned off";
        }

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        if (state != null && !(state.equals(""))) {
            metrics.put("sub_type", state);
        }

        CrashlyticsHelper.log("FailIAP: " + state);

        KaEvent event = new KaEvent();
        event.evntName = "FailIAP";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * fail_reason is stored only for a non-empty state; videoAd must be non-null since its name
     * and value are read. An Ad_Viewed event follows through logAdViewed with state "fail".
     */
    public void logFailRewardedVideo(VideoAd videoAd, String state, String triggeredBy, String details, int value) {
        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", videoAd.getName());
        metrics.put("hc_amt", videoAd.getValue()+"");
        metrics.put("puzzle_id", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        if (state != null && !(state.equals(""))) {
            metrics.put("fail_reason", state);
        }

        KaEvent event = new KaEvent();
        event.evntName = "FailRewardVideo";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);

        logAdViewed(triggeredBy, state, details, value, "fail");
    }

    /**
     * The metrics map is empty, so only the event name and category travel to PHOENIX_FIREBASE.
     */
    public void logFirstLaunchGame() {
        CrashlyticsHelper.log("First_Launch");

        HashMap<String, String> metrics = new HashMap<>();

        KaEvent event = new KaEvent();
        event.evntName = "First_Launch";
        event.category = "Heartbeat";
        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Sends an empty metrics map and sets no category; the breadcrumb text and the event name are
     * different strings.
     */
    public void logFirstTap() {
        CrashlyticsHelper.log("First_Button_Click");

        HashMap<String, String> metrics = new HashMap<>();

        KaEvent event = new KaEvent();
        event.evntName = "First_Tutorial_Button_Tapped";
        event.setMetricsData(metrics);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Returns silently when either argument is null. Currency is fixed to "USD" and quantity to
     * "1" whatever the product, unit_price is the product's price string as stored, and the raw
     * purchase JSON and its signature are included. The event uses the purchase-successful event
     * name with no category and goes to the TENJIN_PHOENIX set.
     */
    public void logIAPTransaction(@Nullable IAPProduct iapProduct, @Nullable Purchase purchase) {
        if (iapProduct == null || purchase == null) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("product_id", iapProduct.getIapId());
        map.put("currency", "USD");
        map.put("quantity", "1");
        map.put("unit_price", iapProduct.getPrice());
        map.put("purchase_data", purchase.toJson());
        map.put("data_signature", purchase.signature);

        KaEvent event = new KaEvent();
        event.evntName = "com.alvolor.plexiword.event.iap.purchasesuccessful";
        event.setMetricsData(map);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event, KaAnalyticsNetworkType.ANALYTICS_NETWORK_TENJIN_PHOENIX);
    }

    /**
     * Same shape as the other share loggers: level, hc_bal and common metrics under Social, sent
     * to KASESSION_LOG_PHOENIX.
     */
    public void logInstagramShare() {
        CrashlyticsHelper.log("InstagramShare");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "InstagramShare";
        event.category = "Social";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * hc_amt carries the boost's cost next to the current balance in hc_bal, so the two can be
     * compared in one event.
     */
    public void logInsufficientCurrency(Boost boost) {
        CrashlyticsHelper.log("InsufficientCurrency: " + boost.getName());

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", boost.getName());
        metrics.put("hc_amt", Integer.toString(boost.getCost()));

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "InsufficientCurrency";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * PHOENIX_FIREBASE only, with no session or common metrics; the four strings are stored
     * unchanged and the reward sits under the camel-case key "rewardValue".
     */
    public void logInteractWithPopup(String popupId, String popupState, String popupChoice, String rewardValue) {
        CrashlyticsHelper.log("Interact_With_Popup: " + popupId + "-" + popupState + "-" + popupChoice);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("choice", popupChoice);
        metrics2.put("popup_id", popupId);
        metrics2.put("state", popupState);
        metrics2.put("rewardValue", rewardValue);

        KaEvent event2 = new KaEvent();
        event2.evntName = "Interact_With_Popup";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Builds the popup id from the numeric mode, e.g. rateMeType 2 gives "RateMePopup-2", then
     * delegates the whole event.
     */
    public void logInteractWithRateMePopup(int rateMeType, String popupState, String popupChoice, String rewardValue) {
        String popupId = "RateMePopup-" + rateMeType;
        logInteractWithPopup(popupId, popupState, popupChoice, rewardValue);
    }

    /**
     * Only session and common metrics, under Heartbeat, sent to the KASESSION_LOG_PHOENIX set.
     */
    public void logInvalidSignature() {
        CrashlyticsHelper.log("AppSignatureInvalid");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        KaEvent event = new KaEvent();
        event.evntName = "AppSignatureInvalid";
        event.category = "Heartbeat";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Sends Launch with the type name and encoded url to the session-log set, then App_Launch with
     * method, details and local geography to PHOENIX_FIREBASE. Type and method come from two
     * different mappings: LOCAL_NOTIFICATION is "localnotification" as type but "direct" as
     * method.
     */
    public void logLaunchGame(MetricsConstants.LaunchType launchType, String url, String details, String localGeography) {
        String type = getLaunchTypeName(launchType);

        CrashlyticsHelper.log("App_Launch: " + type);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        if (type != null) {
            metrics.put("type", type);
        }

        if (url != null) {
            url = urlEncode(url);
            metrics.put("sub_type", url);
        }

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "Launch";
        event.category = "Heartbeat";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        // Null or empty details become "no_details"; only the second event carries details.
        if (details == null || details.equals("")) {
            details = "no_details";
        }

        HashMap<String, String> metrics2 = new HashMap<>();

        String method = getLaunchMethod(launchType);
        metrics2.put("method", method);
        metrics2.put("details", details);
        metrics2.put("local_geo", localGeography);

        KaEvent event2 = new KaEvent();
        event2.evntName = "App_Launch";
        event2.category = "Heartbeat";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Suppressed only when a FeatureManager is set and reports "logLTVEvent" disabled; with no
     * FeatureManager set the event is always sent.
     */
    public void logLifeTimeValueEvent(String eventAction, int value) {
        if (featureManager != null && !featureManager.isFeatureEnabled("logLTVEvent")) {
            return;
        }
        CrashlyticsHelper.log("LTV_Event: " + eventAction + "-" + value);

        HashMap<String, String> metrics = new HashMap<>();
        metrics.put("type", eventAction);
        metrics.put("value", value + "");

        KaEvent event = new KaEvent();
        event.evntName = "LTV_Event";
        event.category = "LTV_Event";
        event.setMetricsData(metrics);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * The second event uses attributeType itself as a key holding attributeValue, then sets
     * "type"; when attributeType is "type", that second put leaves "type" holding attributeType
     * and the value is not kept.
     */
    public void logLocalyticsCampaignConvert(String attributeType, String attributeValue) {
        CrashlyticsHelper.log("CampaignOpen: " + attributeType + "-" + attributeValue);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", attributeType);
        metrics.put("sub_type", attributeValue);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "CampaignConvert";
        event.category = "Localytics";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put(attributeType, attributeValue);
        metrics2.put("type", attributeType);

        KaEvent event2 = new KaEvent();
        event2.evntName = "CampaignConvert";
        event2.category = "Localytics";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Same two events as the campaign-convert logger, but with no level or hc_bal puts before
     * addCommonMetrics, which supplies both anyway.
     */
    public void logLocalyticsCampaignOpen(String attributeType, String attributeValue) {
        CrashlyticsHelper.log("CampaignOpen: " + attributeType + "-" + attributeValue);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", attributeType);
        metrics.put("sub_type", attributeValue);

        KaEvent event = new KaEvent();
        event.evntName = "CampaignOpen";
        event.category = "Localytics";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put(attributeType, attributeValue);
        metrics2.put("type", attributeType);

        KaEvent event2 = new KaEvent();
        event2.evntName = "CampaignOpen";
        event2.category = "Localytics";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Level, balance and common metrics under Social, sent to the KASESSION_LOG_PHOENIX set like
     * the other share loggers.
     */
    public void logMailShare() {
        CrashlyticsHelper.log("MailShare");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "MailShare";
        event.category = "Social";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Identical in shape to the mail and Instagram share loggers, differing only in breadcrumb and
     * event name.
     */
    public void logMessageShare() {
        CrashlyticsHelper.log("MessageShare");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "MessageShare";
        event.category = "Social";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * PHOENIX_FIREBASE only; theme and player state are stored as given, with no placeholder for
     * null values.
     */
    public void logNoMorePuzzles(String theme, String player_state) {
        CrashlyticsHelper.log("No_More_Puzzles: " + theme + "-" + player_state);

        HashMap<String, String> metrics = new HashMap<>();

        metrics.put("theme", theme);
        metrics.put("state", player_state);

        KaEvent event = new KaEvent();
        event.evntName = "No_More_Puzzles";
        event.category = "Puzzle";

        event.setMetricsData(metrics);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * The caller picks the event name, which also prefixes the breadcrumb; type is the offerwall
     * provider and hc_amt the amount string as passed.
     */
    public void logOfferwallEvent(String stringID, String provider, String amount) {
        CrashlyticsHelper.log(stringID + ": " + provider + "-" + amount);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", provider);
        metrics.put("hc_amt", amount);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = stringID;
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * "amount" holds the reward coins as text, while value goes only into the int extra
     * customerValueIncreaseAmount; both can differ, e.g. 50 coins with value 12.
     */
    public void logOfferwallRewardEvent(String offerwallEvent, int rewardAmount, int value) {
        CrashlyticsHelper.log(offerwallEvent + "-" + rewardAmount + "-" + value);

        HashMap<String, String> metrics = new HashMap<>();
        metrics.put("amount", rewardAmount + "");

        KaEvent event = new KaEvent();
        event.evntName = offerwallEvent;
        event.setMetricsData(metrics);
        event.addOtherMetricsData("customerValueIncreaseAmount", value);


        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * type is the boost name and hc_amt its cost, stored under Monetization with level and
     * balance.
     */
    public void logPurchase(Boost boost) {
        CrashlyticsHelper.log("Purchase: " + boost.getName());

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", boost.getName());
        String hcAmt = Integer.toString(boost.getCost());
        metrics.put("hc_amt", hcAmt);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "Purchase";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Sends only Hard_Currency_Purchase to PHOENIX_FIREBASE. themedPuzzleHandler, its active theme
     * and details must be non-null, and empty theme, puzzle id or details get placeholders. The
     * "value" key holds the item amount while the value argument becomes the int extra;
     * current_balance is hcBalance bucketed by getBalanceRange, so 600 gives "500-1.5k".
     */
    public void logPurchaseWithProductId(String item_id, int amount, String state, String details, int value, int hcBalance) {
        CrashlyticsHelper.log("Hard_Currency_Purchase: " + item_id + "-" + amount + "-" + state);

        String theme;
        String puzzleId;

        theme = themedPuzzleHandler.getActiveTheme().getName();

        // Same fallback chain as getCurrentPuzzleId: active puzzle, then next puzzle, then
        // "no_available_puzzle".
        if (themedPuzzleHandler.getActivePuzzle() == null) {
            String identifier = null;

            Puzzle puzzle = themedPuzzleHandler.getNextPuzzle();
            if (puzzle == null) {
                identifier = "no_available_puzzle";
            } else {
                identifier = puzzle.getIdentifier();
            }

            puzzleId = identifier;
        } else {
            puzzleId = themedPuzzleHandler.getActivePuzzle().getIdentifier();
        }

        if (details.equals("")) {
            details = "no_details";
        }

        if (theme.equals("")) {
            theme = "no_theme";
        }

        if (puzzleId.equals("")) {
            puzzleId = "no_puzzle";
        }

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("item_id", item_id);
        metrics2.put("theme", theme);
        metrics2.put("puzzleId", puzzleId);
        metrics2.put("state", state);
        metrics2.put("details", details);
        metrics2.put("value", Integer.toString(amount));
        metrics2.put("current_balance", getBalanceRange(new BigDecimal(hcBalance)));

        KaEvent event2 = new KaEvent();
        event2.evntName = "Hard_Currency_Purchase";
        event2.setMetricsData(metrics2);
        event2.addOtherMetricsData("customerValueIncreaseAmount", value);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * type is the rate-me mode number as text, e.g. mode 3 gives "3".
     */
    public void logRateMeAttempt(int type) {
        CrashlyticsHelper.log("AttemptRateMe: Mode: " + type);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        metrics.put("type", "" + type);

        KaEvent event = new KaEvent();
        event.evntName = "AttemptRateMe";
        event.category = "RateUs";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * PHOENIX_FIREBASE only; the integer level is turned into text by concatenation with an empty
     * string.
     */
    public void logRateMeEvent(String location, String action, String coins, int level) {
        CrashlyticsHelper.log("Rate_Me: " + action);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("location", location);
        metrics2.put("state", action);
        metrics2.put("coins", coins);
        metrics2.put("level", "" + level);

        KaEvent event2 = new KaEvent();
        event2.evntName = "Rate_Me";
        event2.category = "RateUs";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Same keys as the rate-me attempt logger, with the failure event name.
     */
    public void logRateMeFailed(int type) {
        CrashlyticsHelper.log("FailRateMe: Mode: " + type);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        metrics.put("type", "" + type);

        KaEvent event = new KaEvent();
        event.evntName = "FailRateMe";
        event.category = "RateUs";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Logs the reward twice: "Reward" with full metrics to the session-log set, then
     * Rate_Me_Reward with just the coin amount to PHOENIX_FIREBASE.
     */
    public void logRateMeReward(int amount) {
        CrashlyticsHelper.log("RateMeRewarded: " + amount);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        metrics.put("hc_amt", Integer.toString(amount));

        KaEvent event = new KaEvent();
        event.evntName = "Reward";
        event.category = "RateUs";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();
        metrics2.put("coins", Integer.toString(amount));

        KaEvent event2 = new KaEvent();
        event2.evntName = "Rate_Me_Reward";
        event2.category = "RateUs";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * No breadcrumb; level, balance and common metrics only.
     */
    public void logRateMeShow() {
        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "Show";
        event.category = "RateUs";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Carries both the reward amount under hc_amt and the mode under type.
     */
    public void logRateMeSucceeded(int amount, int type) {
        CrashlyticsHelper.log("SuccessRateMe");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        metrics.put("hc_amt", Integer.toString(amount));
        metrics.put("type", Integer.toString(type));

        KaEvent event = new KaEvent();
        event.evntName = "SuccessRateMe";
        event.category = "RateUs";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Empty metrics map, so only name and category reach PHOENIX_FIREBASE.
     */
    public void logResetCurrentPuzzle() {
        CrashlyticsHelper.log("Reset_Current_Puzzle");

        HashMap<String, String> metrics = new HashMap<>();

        KaEvent event = new KaEvent();
        event.evntName = "Reset_Current_Puzzle";
        event.category = "Puzzle";

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Sends ResetGame with full metrics to KASESSION_LOG_PHOENIX, while the next method sends a
     * bare Reset_Game to PHOENIX_FIREBASE; neither calls the other.
     */
    public void logResetEntireGame() {
        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "ResetGame";
        event.category = "Heartbeat";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    public void logResetGame() {
        CrashlyticsHelper.log("Reset_Game");

        HashMap<String, String> metrics = new HashMap<>();

        KaEvent event = new KaEvent();
        event.evntName = "Reset_Game";
        event.category = "Puzzle";

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * The only logger in this class that sends to ANALYTICS_NETWORK_ALL.
     */
    public void logRestoreGame() {
        CrashlyticsHelper.log("Restore");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        KaEvent event = new KaEvent();
        event.evntName = "Restore";
        event.category = "Heartbeat";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_ALL);
    }

    /**
     * action goes under type and label under sub_type, both stored as given.
     */
    public void logRestorePopupInteractEvent(String action, String label) {
        CrashlyticsHelper.log("RestorePopupInteract: " + action + "-" + label);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", action);

        metrics.put("sub_type", label);

        KaEvent event = new KaEvent();
        event.evntName = "RestorePopupInteract";
        event.category = "Heartbeat";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Writes a breadcrumb only; no analytics event is sent.
     */
    public void logScreenDidAppear(String string) {
        CrashlyticsHelper.log("ScreenDidAppear: " + string);
    }

    public void logSearchQuestRewarded(String searchQuestName) {
        CrashlyticsHelper.log("Search_Quest_Reward: " + searchQuestName);

        HashMap<String, String> metrics = new HashMap<>();
        metrics.put("bundleId", searchQuestName);

        KaEvent event = new KaEvent();
        event.evntName = "Search_Quest_Reward";
        event.category = "Quest";
        event.setMetricsData(metrics);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);

        HashMap<String, String> metrics2 = new HashMap<>();
        metrics2.put("type", searchQuestName);

        addSessionParams(metrics2);
        addCommonMetrics(metrics2);

        KaEvent event2 = new KaEvent();
        event2.evntName = "SearchQuestReward";
        event2.category = "Quest";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);
    }

    public void logSearchQuestStart(String searchQuestName) {
        CrashlyticsHelper.log("Search_Quest_Start: " + searchQuestName);

        HashMap<String, String> metrics = new HashMap<>();
        metrics.put("bundleId", searchQuestName);

        KaEvent event = new KaEvent();
        event.evntName = "Search_Quest_Start";
        event.category = "Quest";
        event.setMetricsData(metrics);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);

        HashMap<String, String> metrics2 = new HashMap<>();
        metrics2.put("type", searchQuestName);

        addSessionParams(metrics2);
        addCommonMetrics(metrics2);

        KaEvent event2 = new KaEvent();
        event2.evntName = "SearchQuestStart";
        event2.category = "Quest";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);
    }

    /**
     * details appears only in the second event, under "type", while the first event's type and the
     * second event's "mode" hold the selected option.
     */
    public void logSelectInterstitialAdsOption(String type, String details) {
        CrashlyticsHelper.log("SelectInterstitialAdMode: " + type + "-" + details);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", type);

        KaEvent event = new KaEvent();
        event.evntName = "SelectInterstitialAdMode";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("mode", type);
        metrics2.put("type", details);

        KaEvent event2 = new KaEvent();
        event2.evntName = "Interstitial_Ad_Mode_Selected";
        event2.category = "Monetization";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Three-argument overload: the session-log event puts network under "details" with full
     * metrics, and the PHOENIX_FIREBASE event adds puzzleId as puzzle_id.
     */
    public void logShare(String network, String puzzleId, String state) {
        CrashlyticsHelper.log("Social_Share: " + network + "-PuzzleID-" + puzzleId + "-" + state);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("state", state);
        metrics.put("details", network);

        KaEvent event = new KaEvent();
        event.evntName = "Share";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("details", network);
        metrics2.put("puzzle_id", puzzleId);
        metrics2.put("state", state);

        KaEvent event2 = new KaEvent();
        event2.evntName = "Social_Share";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Only session and common metrics, under AgeGate.
     */
    public void logShowAgeGate() {
        CrashlyticsHelper.log("ShowAgeGate");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        KaEvent event = new KaEvent();
        event.evntName = "ShowAgeGate";
        event.category = "AgeGate";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * No breadcrumb; level, balance and common metrics under FeaturedApp.
     */
    public void logShowFeaturedApp() {
        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "Show";
        event.category = "FeaturedApp";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * state is used directly as the first event's name; the second event translates the three
     * known names to "attempt", "success" or "fail" and any other state to the empty string. state
     * must be non-null.
     */
    public void logShowInterstitialAdWithTrigger(String triggeredBy, String details, String state, String network, int value) {
        CrashlyticsHelper.log("Interstitial_Ad_Viewed: " + triggeredBy + "-" + network + "-" + state);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        // hc_amt is always "0" for interstitials.
        int hcAmt = 0;
        metrics.put("hc_amt", Integer.toString(hcAmt));
        metrics.put("type", network);
        metrics.put("sub_type", triggeredBy);
        // A non-empty details replaces the triggeredBy just stored under sub_type, so sub_type
        // holds details when present and triggeredBy otherwise.
        if (details != null && details.length() > 0)
            metrics.put("sub_type", details);

        String stringID = state;

        KaEvent event = new KaEvent();
        event.evntName = stringID;
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        if (details == null || details.equals("")) {
            details = "no_details";
        }

        String new_state = "";
        if (state.equals("AttemptShowInterstitialAd")) {
            new_state = "attempt";
        } else if(state.equals("SuccessShowInterstitialAd")) {
            new_state = "success";
        } else if (state.equals("FailShowInterstitialAd")) {
            new_state = "fail";
        }

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("triggered_by", triggeredBy);
        metrics2.put("details", details);
        metrics2.put("state", new_state);
        metrics2.put("network", network);
        metrics2.put("value", Integer.toString(value));

        KaEvent event2 = new KaEvent();
        event2.evntName = "Interstitial_Ad_Viewed";
        event2.category = "Monetization";
        event2.setMetricsData(metrics2);
        event2.addOtherMetricsData("customerValueIncreaseAmount", value);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Only null values get placeholders here; empty strings pass through unchanged, whereas the
     * hard-currency logger replaces empty strings.
     */
    public void logSpendCredits(String item_id, String item_type, String amount, String theme, String puzzle_id, String state, String details) {
        CrashlyticsHelper.log("Soft_Currency_Purchase: " + item_id + "-" + item_type + "-" + state);
        if (details == null) {
            details = "no_details";
        }
        if (theme == null) {
            theme = "no_theme";
        }
        if (puzzle_id == null) {
            puzzle_id = "no_puzzle";
        }
        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("item_id", item_id);
        metrics2.put("item_type", item_type);
        metrics2.put("amount", amount);
        metrics2.put("theme", theme);
        metrics2.put("puzzleId", puzzle_id);
        metrics2.put("state", state);
        metrics2.put("details", details);

        KaEvent event2 = new KaEvent();
        event2.evntName = "Soft_Currency_Purchase";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Uses the same event name, "SuccessIAP", as the next method; the two differ only in that this
     * one sets no sub_type.
     */
    public void logSuccessConsumeIAP(IAPProduct iapProduct) {
        CrashlyticsHelper.log("SuccessConsumeIAP: " + iapProduct.getProductId());

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", iapProduct.getProductId());
        metrics.put("hc_amt", Integer.toString(iapProduct.getValue()));

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "SuccessIAP";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * sub_type records the location string passed by the caller alongside the product id and
     * value.
     */
    public void logSuccessIAP(IAPProduct iapProduct, String location) {
        CrashlyticsHelper.log("SuccessIAP: " + iapProduct.getProductId());

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", iapProduct.getProductId());
        metrics.put("sub_type", location);
        metrics.put("hc_amt", Integer.toString(iapProduct.getValue()));

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "SuccessIAP";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * hc_amt comes from info's "value" entry, "0" when missing; info must be non-null.
     */
    public void logSuccessIncentivizedFacebookLogin(HashMap<String, String> info) {
        CrashlyticsHelper.log("SuccessIncentivizedFacebookLogin");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        String value = info.get("value");
        if (value == null) {
            value = "0";
        }
        metrics.put("hc_amt", value);

        KaEvent event = new KaEvent();
        event.evntName = "SuccessIncentivizedFacebookLogin";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Same shape as the incentivized login success logger, with the share event name.
     */
    public void logSuccessIncentivizedFacebookShare(HashMap<String, String> info) {
        CrashlyticsHelper.log("SuccessIncentivizedFacebookShare");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        String value = info.get("value");
        if (value == null) {
            value = "0";
        }
        metrics.put("hc_amt", value);

        KaEvent event = new KaEvent();
        event.evntName = "SuccessIncentivizedFacebookShare";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * hc_amt is the redeemed amount, under the RedeemCredits category.
     */
    public void logSuccessRedeemCredits(int amount) {
        CrashlyticsHelper.log("SuccessRedeemCredits: " + amount);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());
        metrics.put("hc_amt", Integer.toString(amount));

        KaEvent event = new KaEvent();
        event.evntName = "SuccessRedeemCredits";
        event.category = "RedeemCredits";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * getValue() is concatenated to text, so any numeric type prints in its default string form.
     */
    public void logSuccessRewardDataNetwork(IAPDataNetwork iapDataNetwork) {
        CrashlyticsHelper.log("SuccessRewardDataNetwork: " + iapDataNetwork.getProductId());

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", iapDataNetwork.getProductId());
        metrics.put("hc_amt", iapDataNetwork.getValue() + "");

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "SuccessRewardDataNetwork";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Sends SuccessRewardVideo to KASESSION_LOG_PHOENIX with no companion Ad_Viewed event, unlike
     * the video-ad success logger below.
     */
    public void logSuccessRewardedVideo(VideoAd videoAd) {
        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", videoAd.getName());
        metrics.put("hc_amt", videoAd.getValue()+"");
        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "SuccessRewardVideo";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * Sent twice: with full metrics to the session-log set and with only the bundle id to
     * PHOENIX_FIREBASE.
     */
    public void logSupportOpened(String bundleId) {
        CrashlyticsHelper.log("Support_Open : " + bundleId);

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", bundleId);

        KaEvent event = new KaEvent();
        event.evntName = "Support_Open";
        event.category = "Marketing";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("type", bundleId);

        KaEvent event2 = new KaEvent();
        event2.evntName = "Support_Open";
        event2.category = "Marketing";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * hc_amt is the theme's cost; no level is put before addCommonMetrics, which adds it.
     */
    public void logThemePackPurchase(Theme theme) {
        CrashlyticsHelper.log("PurchaseTheme: " + theme.getKey());

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", theme.getKey());
        metrics.put("hc_amt", Integer.toString(theme.getCost()));

        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "Purchase";
        event.category = "ThemePacks";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * addCommonMetrics runs first so level "0" and hc_amt "0" replace the computed values; the
     * second event, Start_Tutorial, carries an empty map.
     */
    public void logTutorialStart() {
        CrashlyticsHelper.log("TutorialStart");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);
        addCommonMetrics(metrics);

        int level = 0;
        metrics.put("level", Integer.toString(level));
        metrics.put("hc_bal", getHardCoinsString());
        metrics.put("hc_amt", Integer.toString(0));

        KaEvent event = new KaEvent();
        event.evntName = "TutorialStart";
        event.category = "Puzzle";

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        HashMap<String, String> metrics2 = new HashMap<>();

        KaEvent event2 = new KaEvent();
        event2.evntName = "Start_Tutorial";
        event2.category = "Puzzle";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * Same shape as the other share loggers, under Social.
     */
    public void logTwitterShare() {
        CrashlyticsHelper.log("TwitterShare");

        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("level", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "TwitterShare";
        event.category = "Social";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * PHOENIX_FIREBASE only; all three strings, including the gift flag, are stored as given.
     */
    public void logUseBoost(String boostId, String puzzleId, String isGift) {
        CrashlyticsHelper.log("Use_Boost: " + boostId + "-" + isGift);

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("boost_id", boostId);
        metrics2.put("is_gift", isGift);
        metrics2.put("puzzle_id", puzzleId);

        KaEvent event2 = new KaEvent();
        event2.evntName = "Use_Boost";
        event2.category = "Boost";
        event2.setMetricsData(metrics2);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    /**
     * addCommonMetrics runs first, so hc_bal ends up as hard plus pending coins: 120 hard and 30
     * pending give "150". is_paying_user comes from getPayingStatus.
     */
    public void logVideoAdRewardSuccess(String provider, int rewardAmount) {
        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);
        addCommonMetrics(metrics);

        metrics.put("type", provider);
        metrics.put("hc_amt", rewardAmount + "");
        metrics.put("puzzle_id", getCurrentLevel());
        metrics.put("hc_bal", getTotalCoinsString());
        metrics.put("is_paying_user", getPayingStatus());

        KaEvent event = new KaEvent();
        event.evntName = "SuccessRewardUser";
        event.category = "Monetization";

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG_PHOENIX);
    }

    /**
     * SuccessRewardVideo goes only to the session-log set here; logAdViewed then sends Ad_Viewed
     * with state "success".
     */
    public void logVideoAdSuccess(VideoAd videoAd, String triggeredBy, String details, String network, int value) {
        HashMap<String, String> metrics = new HashMap<>();
        addSessionParams(metrics);

        metrics.put("type", videoAd.getName());

        metrics.put("hc_amt", videoAd.getValue()+"");
        metrics.put("puzzle_id", getCurrentLevel());
        metrics.put("hc_bal", getHardCoinsString());

        KaEvent event = new KaEvent();
        event.evntName = "SuccessRewardVideo";
        event.category = "Monetization";

        addCommonMetrics(metrics);

        event.setMetricsData(metrics);
        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_KASESSION_LOG);

        logAdViewed(triggeredBy, details, network, value, "success");
    }

    /**
     * Same Ad_Viewed shape as logAdViewed but with a caller-given state and no breadcrumb; details
     * must be non-null, and only an empty one becomes "no_details".
     */
    public void logWatchRewardedVideoWithTrigger(String triggeredBy, String details, String state, String network, int value) {
        if (details.equals("")) {
            details = "no_details";
        }

        HashMap<String, String> metrics2 = new HashMap<>();

        metrics2.put("triggered_by", triggeredBy);
        metrics2.put("details", details);
        metrics2.put("state", state);
        metrics2.put("network", network);
        metrics2.put("value", Integer.toString(value));

        KaEvent event2 = new KaEvent();
        event2.evntName = "Ad_Viewed";
        event2.setMetricsData(metrics2);
        event2.addOtherMetricsData("customerValueIncreaseAmount", value);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event2,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    // EventListener Callbacks
    @Override
    public void onEvent(@NonNull Event event) {
        // A resume is logged as a MULTITASK launch with no url, so no sub_type, and empty details,
        // which become "no_details"; the country code is passed as local geography.
        if (event.getName().equals("com.alvolor.plexiword.event.APP_ON_RESUME")) {
            logLaunchGame(MetricsConstants.LaunchType.MULTITASK, null, "", KaLocationManager.getCountryCode());
        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND")) {
            // The event's user data must be a String, or the cast throws ClassCastException before
            // anything is logged.
            String simpleName = AppEnteredBackgroundHelper.getSimpleName((String) event.getUserData());
            logExitGame(simpleName);
        } else if (event.getName().equals("com.alvolor.plexiword.event.facebook.login")) {
            logAuthenticationWithMethod("Facebook", "yes", "success");
        }
    }

    /**
     * Returns the system version captured at construction.
     */
    public String getAndroidVersion() {
        return systemVersion;
    }

    /**
     * Queries AppInfo on every call, unlike the debugMode field, which keeps the value from
     * construction.
     */
    public boolean isDebugMode() {
        return AppInfo.debuggable();
    }

    /**
     * Needed before initializeKaAnalyticsNetworks and, outside debug builds, before any event that
     * passes through addSessionParams.
     */
    public void setConfig(PlexiwordConfig config) {
        this.config = config;
    }

    /**
     * Stores the flag, then runs logLifetimeValues; if the root-check thread finishes after this
     * call, its result replaces the value set here.
     */
    public void setIsJailBroken(boolean jailBroken) {
        this.jailBroken = jailBroken;
        logLifetimeValues();
    }

    /**
     * Optional: while unset, logLifeTimeValueEvent sends every event.
     */
    public void setFeatureManager(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    /**
     * Needed by getCurrentPuzzleId and logPurchaseWithProductId; getCurrentLevel tolerates it
     * being unset.
     */
    public void setThemedPuzzleHandler(ThemedPuzzleHandler themedPuzzleHandler) {
        this.themedPuzzleHandler = themedPuzzleHandler;
    }

    /**
     * Needed by every method that reads the coin balance or solved-puzzle count; only
     * getPayingStatus and logLifetimeValues check it for null.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Five-argument overload: PHOENIX_FIREBASE only, with network under "method", whereas the
     * three-argument logShare puts network under "details".
     */
    public void logShare(String network, String puzzleId, String incentivized, String state, String amount) {
        CrashlyticsHelper.log("Share: " + network + "-" + state);

        HashMap<String, String> metrics = new HashMap<>();

        metrics.put("method", network);
        metrics.put("puzzle_id", puzzleId);
        metrics.put("incentivized", incentivized);
        metrics.put("state", state);
        metrics.put("amount", amount);

        KaEvent event = new KaEvent();
        event.evntName = "Share";
        event.setMetricsData(metrics);

        KaAnalytics.getSharedInstance().logEventWithAllowedNetworks(event,KaAnalyticsNetworkType.ANALYTICS_NETWORK_PHOENIX_FIREBASE);
    }

    // Helper functions
    private String getHardCoinsString() {
        // user must be set; there is no null check here, unlike getPayingStatus.
        String hardCoins = Integer.toString(user.getHardCoins());
        return hardCoins;
    }

    /**
     * LOCAL_NOTIFICATION and any other unlisted type fall through to "direct".
     */
    private String getLaunchMethod(MetricsConstants.LaunchType launchType) {
        String launchMethod = "";
        switch (launchType) {
            case PUSH_NOTIFICATION:
                launchMethod = "push";
                break;
            case URL_SCHEME:
                launchMethod = "custom_url";
                break;
            case MULTITASK:
                launchMethod = "multitask";
                break;
            default:
                launchMethod = "direct";
                break;
        }
        return launchMethod;
    }

    /**
     * Never returns null; unlisted types give "default".
     */
    private String getLaunchTypeName(MetricsConstants.LaunchType launchType) {
        String result;
        switch (launchType) {
            case URL_SCHEME: result = "customurl"; break;
            case MULTITASK: result = "multitask"; break;
            case PUSH_NOTIFICATION: result = "pushnotification"; break;
            case LOCAL_NOTIFICATION: result = "localnotification"; break;
            default: result = "default"; break;
        }
        return result;
    }

    /**
     * Returns null for any type other than ALL and ALL_WITH_DOWNLOAD.
     */
    private String getPuzzleCompleteName(MetricsConstants.PuzzleCompleteType puzzleCompleteType) {
        String puzzleCompleteName = null;
        switch (puzzleCompleteType) {
            case ALL:
                puzzleCompleteName = "no-more-puzzles";
                break;
            case ALL_WITH_DOWNLOAD:
                puzzleCompleteName = "download-more-puzzles";
                break;
            default:
                break;
        }
        return puzzleCompleteName;
    }

    /**
     * Any status besides SUCCESS and ATTEMPT reads as "failed".
     */
    private String getStatusName(MetricsConstants.Status status) {
        String statusName;
        switch (status) {
            case SUCCESS:
                statusName = "success";
                break;
            case ATTEMPT:
                statusName = "attempt";
                break;
            default:
                statusName = "failed";
                break;
        }
        return statusName;
    }

    private String getTotalCoinsString() {
        // Adds pending coins to hard coins before formatting, so 120 and 30 give "150"; user must
        // be set.
        String totalCoins = Integer.toString(user.getHardCoins() + user.getPendingCoins());
        return totalCoins;
    }
}
