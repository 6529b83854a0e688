/*
 * Gathers the app's shared constants: notification ids, KEY_ strings, in-app purchase ids, store
 * and package names, feature ids, and preference and date formats. It also gives two ways to get
 * the notification icon's resource id. MainActivity uses LAUNCH_TYPE and LAUNCH_EXTRAS as extra
 * names and compares the incoming launch type with LAUNCH_TYPE_PUSH.
 */
package com.alvolor.plexiword;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.plexiwordandroid.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * PlexiConstants
 *
 * The <code>PlexiConstants</code> class holds constants used in Plexiword
 *
 */
public class PlexiConstants
{

    public static final String publicKey =  "plexiandroid";
    public static final String s1  = "YOUR_SECRET_PART_1";
    public static final String s2  = "YOUR_SECRET_PART_2";
    public static final String s3  = "YOUR_SECRET_PART_3";

    /**
     * Each notification kind has its own id, because a notification posted with an id that is
     * already on screen replaces that one.
     */
    public static final int NOTIF_ID_TEST = 0;
    public static final int NOTIF_ID_SUPPORT = 1;
    public static final int NOTIF_ID_LOCAL_PLAY_AGAIN = 2;
    public static final int NOTIF_ID_LOCAL_COIN_REWARD_AVAILABLE = 3;
    public static final int NOTIF_ID_HEADS_UP = 143;

    public static final String KEY_APP_EVENTS_INFO = "appEventsInfo";
    public static final String KEY_PUZZLE_ANSWER = "puzzleWord";
    public static final String KEY_COINS = "Coins";
    public static final String KEY_PRODUCT_ID = "productId";
    public static final String KEY_PRODUCT_NAME = "productName";
    public static final String KEY_CONTENT_ID = "contentId";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String KEY_CURRENCY = "currency";
    public static final String KEY_EVENT_VALUE = "eventValue";
    public static final String KEY_PUZZLE_ID = "puzzleId";
    public static final String KEY_GCM_REGISTRATION_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Extra names under which launchSplashScreen passes the launch type and the launch intent's
     * extras to the splash screen.
     */
    public static final String LAUNCH_TYPE = "launchType";
    public static final String LAUNCH_EXTRAS = "launchExtras";

    /**
     * MainActivity sets launchType to one of these two values or leaves it null.
     */
    public static final String LAUNCH_TYPE_PUSH = "launchTypePush";
    public static final String LAUNCH_TYPE_REGULAR = "launchTypeRegular";

    public static final String PUSH_NOTIFICATION_DATA = "pushNotificationExtras";

    public static final int NO_ADS_IAP_ID = 13;
    public static final int NORMAL_IAP_DECOY = 14;
    public static final int NEXT_TIER_IAP_DECOY = 15;
    public static final int AMAZING_PACK_IAP = 18;

    public static final int NORMAL_IAP_LOWEST = 1;
    public static final int NEXT_TIER_IAP_HIGHEST = 5;

    public static final String NO_ADS_IAP = "com.alvolor.plexiwordandroid.p4";

    /**
     * A market: URI that opens this package's store listing when a store app handles it.
     */
    public static final String RATE_ME_URL = "market://details?id=com.alvolor.plexiwordandroid";

    public static final String PICTOWORD_PACKAGE_NAME = "com.alvolor.pictowordandroid";
    public static final String WORD_BEACH_PACKAGE_NAME = "com.alvolor.wordxbeachandroid";


    /** Array holding all of the encouragement phrases players will be shown
     */

    public static final String[] encouragementPhrases =
    {
        "Well Done!",
        "Nice Job!",
        "Excellent!",
        "Hip hip Hooray!",
        "Fantastic!",
        "Amazing!",
        "Splendid!",
        "Unbelievable!",
        "Wonderful!",
        "First-rate!",
        "Sensational!",
};

    //Configuration variables for video ad IAP
    public static final int MAX_LIMIT_VIDEOAD_FOR_IAP_DEFAULT = 150;

    public static final String admobAppId1 = "ca-ap";
    public static final String admobAppId2 = "p-pub-";
    public static final String admobAppId3 = "YOUR_ADMOB_PUBLISHER_ID";
    public static final String admobAppId4 = "~YOUR_ADMOB_APP_ID";

    public static final String ALMOST = "almost";
    public static final String CORRECT = "correct";
    public static final String WRONG = "wrong";
    public static final String NORMAL = "normal";

    public static final String RATE_ME_POPUP = "RATEME_POPUP";

    public static final String ID_DAILY_REWARD = "reward.daily";
    public static final String ID_OFFERWALL_FYBER = "offerwall.fyber";
    public static final String ID_OFFERWALL_SUPERSONIC = "offerwall.supersonic";
    public static final String ID_OFFERWALL_TAPJOY = "offerwall.tapjoy";
    public static final String ID_INTERSTITIAL_AD = "ads.kaFullScreenInterstitials";
    public static final String ID_ADS_SUPERSONIC = "ads.supersonic";
    public static final String ID_SOCIAL_FACEBOOK = "social.facebook";
    public static final String ID_SOCIAL_FACEBOOK_SHARE = "social.facebookShare";

    public static final String DEFAULT_PREFERENCES_NAME = "plexiword_pref";
    /**
     * Locale.US keeps the digits and text fixed whatever the device locale is. This pattern pads
     * each field to two digits and uses a 24-hour clock, so the ninth hour prints as 09.
     */
    public static final SimpleDateFormat DATE_SAVING_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * The single letters print month and day without zero padding, so the ninth month prints as 9
     * rather than 09.
     */
    public static final SimpleDateFormat DATE_HASH_FORMAT = new SimpleDateFormat("y-M-d", Locale.US);
    public static final String LOWEST_IAP_ID = "1";



    /**
     * Resolves the icon at compile time through this module's generated R class.
     */
    public static int getIcon(){

        return R.mipmap.ic_notification_white;
    }

    public static int getIcon(@NonNull Context context){

        // Looks the icon up by name at run time in the package of the given context. getIdentifier
        // returns 0 when no such mipmap exists, so callers get 0 rather than an exception.
        int iconResourceId = context.getResources().getIdentifier(
                "ic_notification_white",
                "mipmap",
                context.getPackageName());

        return iconResourceId;
    }
}
