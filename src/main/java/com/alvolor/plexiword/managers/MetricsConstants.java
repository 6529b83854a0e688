/*
 * Holds the event names, parameter keys, value labels, category names and network identifiers that
 * the game's metrics code passes around, plus three small enums. All members are static, so
 * callers read them as MetricsConstants.X without an instance. Every String field is static final
 * with a literal value, which makes it a compile-time constant that Java copies into each class
 * that reads it. A changed value therefore takes effect in a caller only after that caller is
 * recompiled. Many names share one value (NAME_ID and LOCALYTICS_NAME_PUZZLE_ID are both
 * "puzzle_id"), and editing one leaves its twin unchanged.
 */
package com.alvolor.plexiword.managers;

/**
 * The class has no methods and no instance fields, so an object built from it carries nothing;
 * everything useful is reached through the static members and the nested enums, which Java makes
 * static automatically.
 */
public class MetricsConstants {

    /**
     * The interstitial-popup names are spread out: this attempt name, the success and fail names
     * further down, and three state values ("YES", "later" and
     * NAME_ENABLE_INTERSTITIAL_AD_POPUP_STATE_SHOW "show") that each use a different letter case,
     * so an equals check must match case exactly.
     */
    public static final String NAME_ATTEMPT_ENABLE_INTERSTITIAL_AD_POPUP = "AttemptEnableInterstitialAdPopup";
    public static final String NAME_ATTEMPT_INTERSTITIALAD = "AttemptShowInterstitialAd";
    public static final String NAME_SUCCESS_INTERSTITIALAD = "SuccessShowInterstitialAd";
    public static final String NAME_FAIL_INTERSTITIALAD = "FailShowInterstitialAd";
    /**
     * This value uses lower case and hyphens, like NAME_NO_MORE_PUZZLES, while its neighbours use
     * CamelCase; the class follows no single casing rule, so a new value has to be copied
     * character for character.
     */
    public static final String NAME_DOWNLOAD_MORE_PUZZLES = "download-more-puzzles";

    /**
     * The IAP names form an attempt, success and fail set, while the consume names that follow
     * have only success and fail.
     */
    public static final String NAME_ATTEMPT_IAP = "AttempIAP";
    public static final String NAME_SUCCESS_IAP = "SuccessIAP";
    public static final String NAME_FAIL_IAP = "FailIAP";

    public static final String NAME_SUCCESS_CONSUME_IAP = "SuccessConsumeIAP";
    public static final String NAME_FAIL_CONSUME_IAP = "FailConsumeIAP";

    /**
     * Rate-me names exist in two spellings: these CamelCase ones and LOCALYTICS_NAME_RATE_ME
     * "Rate_Me" and LOCALYTICS_NAME_RATE_ME_REWARD "Rate_Me_Reward"; they are different strings,
     * so a lookup keyed by one never matches the other.
     */
    public static final String NAME_ATTEMPT_RATE_ME = "AttemptRateMe";
    public static final String NAME_SUCCESS_RATE_ME = "SuccessRateMe";
    public static final String NAME_FAIL_RATE_ME = "FailRateMe";
    public static final String NAME_RATE_ME_REWARDED = "RateMeRewarded";

    public static final String NAME_SUCCESS_ENABLE_INTERSTITIAL_AD_POPUP = "SuccessEnableInterstitialAdPopup";
    public static final String NAME_FAIL_ENABLE_INTERSTITIAL_AD_POPUP = "FailEnableInterstitialAdPopup";
    /**
     * Three yes values coexist with different case: this "YES", LOCALYTICS_NAME_YES "yes" and
     * NAME_DEALS_STATE_YES "Yes"; "YES".equals("yes") is false, so swapping one for another
     * changes what is sent or matched.
     */
    public static final String NAME_ENABLE_INTERSTITIAL_AD_POPUP_STATE_YES = "YES";
    public static final String NAME_ENABLE_INTERSTITIAL_AD_POPUP_STATE_LATER = "later";
    public static final String NAME_COLLECT_INTERSTITIAL_REWARD = "CollectInterstitialAdsReward";
    public static final String NAME_SELECT_INTERSTITIAL_ADS_OPTION = "SelectInterstitialAdMode";

    public static final String NAME_SIGNATURE_INVALID = "AppSignatureInvalid";

    public static final String NAME_INSUFFICIENT_CURRENCY = "InsufficientCurrency";

    /**
     * The video set has four names, and NAME_REWARD_VIDEOAD holds "SuccessRewardUser", which
     * contains no "Video", so a text search for the value will not turn up by the constant's
     * wording.
     */
    public static final String NAME_ATTEMPT_VIDEOAD = "AttemptRewardVideo";
    public static final String NAME_SUCCESS_VIDEOAD = "SuccessRewardVideo";
    public static final String NAME_FAIL_VIDEOAD = "FailRewardVideo";
    public static final String NAME_REWARD_VIDEOAD = "SuccessRewardUser";

    public static final String NAME_SUCCESS_DATANETWORK = "SuccessRewardDataNetwork";

    public static final String NAME_INSTAGRAM_SHARE = "InstagramShare";
    public static final String NAME_TWITTER_SHARE = "TwitterShare";
    public static final String NAME_FACEBOOK_SHARE = "FacebookShare";
    public static final String NAME_MAIL_SHARE = "MailShare";
    public static final String NAME_MESSAGE_SHARE = "MessageShare";

    /**
     * These incentivized pairs have attempt and success names but no fail name, unlike the IAP and
     * video sets.
     */
    public static final String NAME_ATTEMPT_INCENTIVIZED_FACEBOOK_LOGIN = "AttemptIncentivizedFacebookLogin";
    public static final String NAME_SUCCESS_INCENTIVIZED_FACEBOOK_LOGIN = "SuccessIncentivizedFacebookLogin";
    public static final String NAME_ATTEMPT_INCENTIVIZED_FACEBOOK_SHARE = "AttemptIncentivizedFacebookShare";
    public static final String NAME_SUCCESS_INCENTIVIZED_FACEBOOK_SHARE = "SuccessIncentivizedFacebookShare";

    public static final String NAME_RESTORE_POPUP_DISPLAY = "RestorePopupDisplay";
    public static final String NAME_RESTORE_POPUP_INTERACT = "RestorePopupInteract";
    public static final String NAME_LOG_SHOW_AGE_GATE = "ShowAgeGate";

    /**
     * The offerwall values put the verb in different places ("OpenedOfferwall" and
     * "ClosedOfferwall" but "OfferwallRewarded"), so a prefix match on "Offerwall" finds only one
     * of the four.
     */
    public static final String NAME_OPENED_OFFERWALL = "OpenedOfferwall";
    public static final String NAME_REWARDED_OFFERWALL = "OfferwallRewarded";
    public static final String NAME_CLOSED_OFFERWALL = "ClosedOfferwall";
    public static final String NAME_FAIL_SHOW_OFFERWALL = "FailShowOfferwall";

    public static final String NAME_REVEAL_FIRST_PHOTO = "RevealFirstPhoto";
    public static final String NAME_REVEAL_SECOND_PHOTO = "RevealSecondPhoto";
    public static final String NAME_REMOVE_A_LETTER = "RemoveALetter";
    public static final String NAME_REVEAL_A_LETTER = "RevealALetter";
    public static final String NAME_SHUFFLE = "Shuffle";
    public static final String NAME_SKIP_PUZZLE = "SkipPuzzle";

    public static final String NAME_NO_MORE_PUZZLES = "no-more-puzzles";

    /**
     * These two use the EVENT_NAME_ prefix and underscore-separated values, the style of the
     * LOCALYTICS_NAME_ event names, not of the CamelCase NAME_ values around them.
     */
    public static final String EVENT_NAME_AD_BANNER_FAILED = "Ad_Banner_Failed";
    public static final String EVENT_NAME_AD_BANNER_SUCCESS = "Ad_Banner_Success";
    public static final String NAME_HARD_COINS_AMOUNT = "hc_amt";
    public static final String NAME_HARD_COINS_BALANCE = "hc_bal";

    public static final String NAME_TUTORIAL_START = "TutorialStart";
    public static final String NAME_PUSH_NOTIFICATION_SHOWN = "PushNotificationShown";
    public static final String NAME_FIRST_LAUNCH_GAME = "FirstLaunchGame";

    public static final String NAME_LAUNCH_GAME = "Launch";
    public static final String NAME_RESET_GAME = "ResetGame";
    public static final String NAME_EXIT_GAME = "Exit";

    public static final String NAME_CERTIFIED_NETWORKS_ONLY = "EnableCertifiedNetworksOnly";
    public static final String NAME_STAGE_COMPLETE = "StageComplete";
    public static final String NAME_ALL_COMPLETE = "AllComplete";
    /**
     * NAME_QUEST_COMPLETE is just "Complete", while LOCALYTICS_NAME_QUEST_COMPLETE is
     * "Quest_Complete"; the two cannot stand in for each other.
     */
    public static final String NAME_QUEST_COMPLETE = "Complete";

    /**
     * Success is spelled the same under both prefixes (LOCALYTICS_NAME_SUCCESS is also "success"),
     * but failure is not: NAME_FAILED is "failed" and LOCALYTICS_NAME_FAIL is "fail".
     */
    public static final String NAME_SUCCESS = "success";
    public static final String NAME_FAILED = "failed";
    public static final String NAME_FAIL_REASON = "fail_reason";
    /**
     * Unlike the short keys around it, this value is a full phrase with spaces, and it must be
     * kept exactly as written wherever it is matched.
     */
    public static final String NAME_FAIL_IAP_REASON = "Invalid Product ID or IAP is turned off";

    public static final String NAME_PURCHASE = "Purchase";
    public static final String NAME_RESTORE = "Restore";
    public static final String NAME_VERSION = "version";

    public static final String NAME_SUCCESS_REDEEM_CREDITS = "SuccessRedeemCredits";

    /**
     * NAME_VALUE, NAME_TYPE and NAME_DETAILS each equal a LOCALYTICS_NAME_ twin, and NAME_REWARD
     * "Reward" equals NAME_DEALS_STATE_REWARD, so these pairs carry the same text under two names.
     */
    public static final String NAME_VALUE = "value";
    public static final String NAME_TYPE = "type";
    public static final String NAME_REWARD = "Reward";
    public static final String NAME_DETAILS = "details";
    public static final String NAME_SHARE = "Share";

    /**
     * NAME_ID holds "puzzle_id", the same text as LOCALYTICS_NAME_PUZZLE_ID, while
     * LOCALYTICS_NAME_PUZZLEID is the CamelCase "puzzleId"; mixing them up gives a different key.
     */
    public static final String NAME_LEVEL = "level";
    public static final String NAME_ID = "puzzle_id";

    public static final String NAME_SUB_TYPE = "sub_type";
    public static final String NAME_IS_PAYING_USER = "is_paying_user";

    public static final String NAME_SERVER_AUTHENTICATION = "ServerAuthentication";

    public static final String NAME_CAMPAIGN_OPEN = "CampaignOpen";
    public static final String NAME_CAMPAIGN_CONVERT = "CampaignConvert";

    /**
     * These five lower-case launch-source strings sit beside the LaunchType enum, but
     * LaunchType.URL_SCHEME.name() returns "URL_SCHEME", not "customurl", so turning one into the
     * other needs explicit mapping code.
     */
    public static final String NAME_MULTITASK = "multitask";
    public static final String LOCALYTICS_NAME_MANUAL = "manual";
    public static final String NAME_DEFAULT = "default";
    public static final String NAME_CUSTOM_URL = "customurl";
    public static final String NAME_DEVICE = "device";
    public static final String NAME_LOCAl_NOTIFICATION = "localnotification";
    public static final String NAME_PUSH_NOTIFICATION = "pushnotification";

    public static final String NAME_ANDROID = "android";

    public static final String NAME_ATTEMPT = "attempt";
    public static final String LL_EVENT_NAME_LTV_AD_BANNER = "LTV_Ad_Banner";
    /**
     * The value ends in a hyphen, so it only reads as a whole word once a suffix is appended; for
     * example, "RateMePopup-" + NAME_SHOW gives "RateMePopup-Show".
     */
    public static final String LOCALYTICS_NAME_RATE_ME_POPUP = "RateMePopup-";
    public static final String NAME_EVENT_CROSS_PROMO = "CrossPromoTheme";
    public static final String NAME_CLICK = "Click";
    public static final String NAME_SHOW = "Show";
    public static final String NAME_ENABLE_INTERSTITIAL_AD_POPUP_STATE_SHOW = "show";
    public static final String NAME_STATE = "state";
    public static final String LOCALYTICS_NAME = "name";
    public static final String NAME_DATE = "date";
    public static final String NAME_TIME = "time";
    /**
     * The keys from here to LOCALYTICS_NAME_LIFE_TIME_LTV_X1000 contain spaces, and one contains
     * "#"; several come as a plain key and an x1000 key, which are separate strings.
     */
    public static final String LOCALYTICS_NAME_TIME_SINCE_LAST_IAP = "Time since last IAP";
    public static final String LOCALYTICS_NAME_TIME_SINCE_LAST_ADS = "Time since last ads";
    public static final String LOCALYTICS_NAME_CURRENT_BALANCE = "current_balance";
    public static final String LOCALYTICS_NAME_IAP_REVENUE_IN_LAST_90_DAYS = "IAP Revenue in last 90 days";
    public static final String LOCALYTICS_NAME_ADS_REVENUE_IN_LAST_90_DAYS = "Ads Revenue in last 90 days";
    public static final String LOCALYTICS_NAME_IAP_REVENUE_IN_LAST_90_DAYS_X1000 = "IAP Revenue in last 90 days x1000";
    public static final String LOCALYTICS_NAME_ADS_REVENUE_IN_LAST_90_DAYS_X1000 = "Ads Revenue in last 90 days x1000";
    public static final String LOCALYTICS_NAME_LIFE_TIME_IAP = "life time iap";
    public static final String LOCALYTICS_NAME_LIFE_TIME_ADS = "life time ads";
    public static final String LOCALYTICS_NAME_LIFE_TIME_IAP_X1000 = "life time iap x1000";
    public static final String LOCALYTICS_NAME_LIFE_TIME_ADS_X1000 = "life time ads x1000";
    /**
     * LOCALYTICS_NAME_CURRENTBALANCE is "current balance" with a space, while
     * LOCALYTICS_NAME_CURRENT_BALANCE is "current_balance" with an underscore; the constant names
     * differ by one underscore, which makes them easy to swap.
     */
    public static final String LOCALYTICS_NAME_CURRENTBALANCE = "current balance";
    public static final String LOCALYTICS_NAME_CURRENT_LEVELS_COMPLETED = "current levels completed";
    public static final String LOCALYTICS_NAME_CURRENT_HASHTAGLEVELS_COMPLETED = "current #levels completed";
    public static final String LOCALYTICS_NAME_LIFE_TIME_LTV = "Lifetime LTV";
    public static final String LOCALYTICS_NAME_LIFE_TIME_LTV_X1000 = "Lifetime LTV x1000";
    public static final String LOCALYTICS_NAME_YES = "yes";
    public static final String LOCALYTICS_NAME_NO = "no";
    public static final String LOCALYTICS_NAME_AMOUNT = "amount";
    public static final String LOCALYTICS_NAME_REWARD_VALUE = "rewardValue";
    public static final String LOCALYTICS_NAME_REWARD = "reward";
    public static final String LOCALYTICS_NAME_INCENTIVIZED = "incentivized";
    public static final String LOCALYTICS_NAME_PUSH = "push";
    public static final String LOCALYTICS_NAME_DIRECT = "direct";
    public static final String LOCALYTICS_NAME_CHOICE = "choice";
    public static final String LOCALYTICS_NAME_LOCATION = "location";
    public static final String LOCALYTICS_NAME_CUSTOM_URL = "custom_url";
    /**
     * Bucket labels are plain text: nothing in this class assigns a number to a bucket. Shared
     * edges such as 3 in "0-3" and "3-10" are settled wherever a label is chosen. "0" is also the
     * value of NAME_ZERO.
     */
    public static final String LOCALYTICS_NAME_BUCKET_STRING_ZERO = "0";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_0_TO_3 = "0-3";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_3_TO_10 = "3-10";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_10_TO_50 = "10-50";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_50_UP = "50+";
    /**
     * Only the first label in this set carries no unit, while the later ones spell out "days".
     */
    public static final String LOCALYTICS_NAME_BUCKET_STRING_0_TO_24 = "0-24";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_24_TO_3_DAYS = "24-3 days";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_3_TO_10_DAYS = "3-10 days";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_10_TO_30_DAYS = "10-30 days";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_30_DAYS_UP = "30 days+";
    /**
     * This decimal set starts at "0.01-0.03", unlike the count set above, which starts with its
     * own "0" label.
     */
    public static final String LOCALYTICS_NAME_BUCKET_STRING_POINT_01_TO_POINT_03 = "0.01-0.03";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_POINT_03_TO_POINT_10 = "0.03-0.10";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_POINT_10_TO_POINT_25 = "0.10-0.25";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_POINT_25_TO_POINT_50 = "0.25-0.50";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_POINT_50_UP = "0.50+";
    /**
     * The larger ranges write thousands with a "k" suffix, so "1.5k" here is text and would not
     * parse with Double.parseDouble.
     */
    public static final String LOCALYTICS_NAME_BUCKET_STRING_0_TO_50 = "0-50";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_50_TO_150 = "50-150";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_150_TO_500 = "150-500";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_500_TO_1_POINT_5_K = "500-1.5k";
    public static final String LOCALYTICS_NAME_BUCKET_STRING_1_POINT_5_K_UP = "1.5k+";
    public static final String LOCALYTICS_NAME_PUZZLE_ID = "puzzle_id";
    public static final String LOCALYTICS_NAME_PUZZLEID = "puzzleId";
    public static final String LOCALYTICS_NAME_DETAILS = "details";


    public static final String LOCALYTICS_NAME_NO_AVAILABLE_PUZZLE = "no_available_puzzle";
    public static final String LOCALYTICS_NAME_SUCCESS = "success";
    public static final String LOCALYTICS_NAME_FAIL = "fail";
    public static final String LOCALYTICS_NAME_OPT_OUT = "opt-out";
    public static final String LOCALYTICS_NAME_VALUE = "value";
    public static final String LOCALYTICS_NAME_AUTOMATIC = "automatic";
    public static final String LOCALYTICS_NAME_NO_PUZZLE = "no_puzzle";
    public static final String LOCALYTICS_NAME_NO_THEME = "no_theme";
    public static final String LOCALYTICS_NAME_THEME = "theme";
    public static final String LOCALYTICS_NAME_THEME_NAME = "theme_name";
    public static final String LOCALYTICS_NAME_FACEBOOK = "Facebook";
    public static final String LOCALYTICS_NAME_TYPE = "type";
    public static final String LOCALYTICS_NAME_SOURCE = "source";
    /**
     * The five network identifiers are dotted strings compared as text; the prefix carries no
     * meaning to Java, so a check against them must use equals on the whole string.
     */
    public static final String NETWORK_ID_KASESSIONLOGS = "com.alvolor.kaSessionLogs";
    public static final String NETWORK_ID_FIREBASE = "com.alvolor.firebase";
    public static final String NETWORK_ID_LOCALYTICS = "com.alvolor.localytics";
    public static final String NETWORK_ID_TENJIN = "com.alvolor.tenjin";
    public static final String NETWORK_ID_PHOENIX = "com.alvolor.phoenix";
    /**
     * Category values are single CamelCase words, but a value can differ from its constant name:
     * CATEGORY_RATE_ME holds "RateUs".
     */
    public static final String CATEGORY_BOOST = "Boost";
    public static final String CATEGORY_QUEST = "Quest";
    public static final String CATEGORY_PUZZLE = "Puzzle";
    public static final String CATEGORY_MARKETING = "Marketing";
    public static final String CATEGORY_SOCIAL = "Social";
    public static final String CATEGORY_REDEEM_CREDITS = "RedeemCredits";
    public static final String CATEGORY_FEATURED_APP = "FeaturedApp";
    public static final String CATEGORY_AGE_GATE = "AgeGate";

    /**
     * FIRST_BUTTON_CLICK sits among the categories but uses the underscore style of the event
     * names.
     */
    public static final String FIRST_BUTTON_CLICK = "First_Button_Click";
    public static final String CATEGORY_CROSSPROMO = "CrossPromo";
    public static final String CATEGORY_MONETIZATION = "Monetization";
    public static final String CATEGORY_LOCALYTICS = "Localytics";
    public static final String CATEGORY_RATE_ME = "RateUs";
    public static final String CATEGORY_HEARTBEAT = "Heartbeat";
    public static final String CATEGORY_THEME_PACKS = "ThemePacks";

    public static final String NAME_PARAMS = "params";
    public static final String NAME_UNIQUE_ID = "uniqueid";

    /**
     * NAME_ZERO and NAME_FLIGHT_NEGATIVE_ONE are numbers stored as strings, so numeric use needs
     * parsing; for example, Integer.parseInt(NAME_FLIGHT_NEGATIVE_ONE) gives -1.
     */
    public static final String NAME_ZERO = "0";
    public static final String NAME_FLIGHT = "flight";
    public static final String NAME_FLIGHT_NEGATIVE_ONE = "-1";

    /**
     * The attribute names are upper snake case and the parameter names below are lower snake case
     * for the same three items (purchase data, signature, product id), so each side needs its own
     * set.
     */
    public static final String TENJIN_ATTRIBUTE_NAME_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String TENJIN_ATTRIBUTE_NAME_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String TENJIN_ATTRIBUTE_NAME_PRODUCT_ID = "productId";
    /**
     * This is the only field that is not final, so any code can reassign it; because it is not a
     * constant expression, it cannot be used as a switch case label and is read at run time rather
     * than copied into callers.
     */
    public static int TENJIN_ATTRIBUTE_VALUE_REQUEST_CODE = 0xCAFE;

    public static final String TENJIN_PARAMETER_NAME_PURCHASE_DATA = "purchase_data";
    public static final String TENJIN_PARAMETER_NAME_DATA_SIGNATURE = "data_signature";
    public static final String TENJIN_PARAMETER_NAME_PRODUCT_ID = "product_id";
    public static final String TENJIN_PARAMETER_NAME_QUANTITY = "quantity";
    public static final String TENJIN_PARAMETER_NAME_UNIT_PRICE = "unit_price";
    public static final String TENJIN_PARAMETER_NAME_CURRENCY = "currency";
    public static final String TENJIN_PARAMETER_NAME_LEVEL_IDENTIFIER = "level_identifier";
    /**
     * The currency and quantity are stored as text, so code that needs the number 1 must parse
     * TENJIN_PARAMETER_VALUE_QUANTITY first.
     */
    public static final String TENJIN_PARAMETER_VALUE_CURRENCY = "USD";
    public static final String TENJIN_PARAMETER_VALUE_QUANTITY = "1";

    /**
     * The soft and hard purchase names differ only in their first word, and LOCALYTICS_NAME_COINS
     * is the lower-case key "coins".
     */
    public static final String LOCALYTICS_NAME_SOFT_CURRENCY_PURCHASE = "Soft_Currency_Purchase";
    public static final String LOCALYTICS_NAME_HARD_CURRENCY_PURCHASE = "Hard_Currency_Purchase";
    public static final String LOCALYTICS_NAME_COINS = "coins";

    public static final String LOCALYTICS_NAME_ITEM_ID = "item_id";
    public static final String LOCALYTICS_NAME_ITEM_TYPE = "item_type";

    public static final String LOCAL_GEO = "local_geo";
    public static final String LOCALYTICS_NAME_COIN_BALANCE = "coin_balance";

    public static final String LOCALYTICS_NAME_IS_GIFT = "is_gift";

    //Localytics event names
    public static final String LOCALYTICS_NAME_START_TUTORIAL = "Start_Tutorial";
    /**
     * The tutorial event names repeat the Start_ and First_ wording of NAME_TUTORIAL_START and
     * FIRST_BUTTON_CLICK but with different text, so each prefix keeps its own set.
     */
    public static final String LOCALYTICS_NAME_FIRST_TUTORIAL_BUTTON_TAPPED = "First_Tutorial_Button_Tapped";

    public static final String LOCALYTICS_NAME_COMPLETE_LEVEL = "Complete_Level";
    public static final String LOCALYTICS_NAME_RESET_CURRENT_PUZZLE = "Reset_Current_Puzzle";
    public static final String LOCALYTICS_NAME_NO_MORE_PUZZLES = "No_More_Puzzles";

    public static final String LOCALYTICS_NAME_CROSS_PROMO_START = "Cross_Promo_Start";
    public static final String LOCALYTICS_NAME_CROSS_PROMO_REWARDED = "Cross_Promo_Reward";

    public static final String LOCALYTICS_NAME_RATE_ME = "Rate_Me";
    public static final String LOCALYTICS_NAME_RATE_ME_REWARD = "Rate_Me_Reward";

    public static final String LOCALYTICS_NAME_DATA_NETWORK_INITIALIZE = "Data_Network_Initialize";
    public static final String LOCALYTICS_NAME_QUEST_COMPLETE = "Quest_Complete";

    /**
     * The deal states are capitalised ("Display", "Tapped", "Reward", "Yes", "No") while the deal
     * sources are lower case ("pop-up", "search", "native"); "Reward" is also the value of
     * NAME_REWARD.
     */
    public static final String NAME_DEALS = "Deals";
    public static final String NAME_DEALS_STATE_DISPLAY = "Display";
    public static final String NAME_DEALS_STATE_TAPPED = "Tapped";
    public static final String NAME_DEALS_STATE_REWARD = "Reward";
    public static final String NAME_DEALS_STATE_YES = "Yes";
    public static final String NAME_DEALS_STATE_NO = "No";
    public static final String NAME_DEALS_SOURCE_POPUP = "pop-up";
    public static final String NAME_DEALS_SOURCE_SEARCH = "search";
    public static final String NAME_DEALS_SOURCE_NATIVE = "native";

    public static final String LOCALYTICS_NAME_USE_BOOST = "Use_Boost";
    public static final String LOCALYTICS_NAME_BOOST_ID = "boost_id";
    public static final String LOCALYTICS_NAME_PUZZLE_COUNT = "puzzle_count";

    public static final String LOCALYTICS_NAME_AD_VIEWED = "Ad_Viewed";
    /**
     * LOCALYTICS_NAME_RESET_GAME "Reset_Game" and NAME_RESET_GAME "ResetGame" differ by one
     * underscore, just as the launch names differ between "App_Launch" and "Launch".
     */
    public static final String LOCALYTICS_NAME_RESET_GAME = "Reset_Game";
    public static final String LOCALYTICS_NAME_LEVEL_ID = "level_id";

    public static final String LOCALYTICS_NAME_LTV_EVENT = "LTV_Event";
    public static final String LOCALYTICS_NAME_LAUNCH_GAME = "App_Launch";

    public static final String LOCALYTICS_NAME_JAIL_BROKEN = "Jailbroken";

    public static final String LOCALYTICS_NAME_SEARCH_QUEST_START = "Search_Quest_Start";
    public static final String LOCALYTICS_NAME_SEARCH_QUEST_REWARDED = "Search_Quest_Reward";

    public static final String LOCALYTICS_NAME_BUNDLE_ID = "bundleId";
    public static final String LOCALYTICS_NAME_NETWORK = "network";
    public static final String LOCALYTICS_NAME_METHOD = "method";
    public static final String LOCALYTICS_NAME_AUTHENTICATION = "Authentication";
    /**
     * LOCALYTICS_NAME_ATTEMPT has the same text as NAME_ATTEMPT, and LOCALYTICS_NAME_STATE and
     * LOCALYTICS_NAME_LEVEL below also equal their NAME_ twins.
     */
    public static final String LOCALYTICS_NAME_ATTEMPT = "attempt";
    public static final String LOCALYTICS_NAME_INTERACT_WITH_POPUP = "Interact_With_Popup";
    public static final String LOCALYTICS_NAME_TRIGGERED_BY = "triggered_by";
    public static final String LOCALYTICS_NAME_POPUP_ID = "popup_id";

    public static final String LOCALYTICS_NAME_MODE = "mode";
    public static final String LOCALYTICS_NAME_INTERSTITIAL_AD_MODE_SELECTED = "Interstitial_Ad_Mode_Selected";
    public static final String LOCALYTICS_NAME_NO_DETAILS = "no_details";
    public static final String LOCALYTICS_NAME_ENABLE_INTERSTITIAL_AD_POPUP = "Enable_Interstitial_Ad_Popup";
    public static final String LOCALYTICS_NAME_STATE = "state";

    public static final String LOCALYTICS_NAME_INTERSTITIAL_AD_VIEW = "Interstitial_Ad_Viewed";
    public static final String LOCALYTICS_NAME_LEVEL = "level";

    public static final String LOCALYTICS_NAME_SOCIAL_SHARE = "Social_Share";
    public static final String LOCALYTICS_NAME_SUPPORT_OPEN = "Support_Open";

    public static final String LOCALYTICS_NAME_FIRST_LAUNCH = "First_Launch";

    /**
     * There are two keys, named for debug and for live use; nothing in this class chooses between
     * them, so the code that reads them decides which one applies.
     */
    public static final String API_KEY_DEBUG = "YOUR_DEBUG_API_KEY";
    public static final String API_KEY_LIVE = "YOUR_LIVE_API_KEY";

    public static final String LOCALYTICS_NAME_ORDER = "order";


    /**
     * Status has three states matching the attempt, success and fail pattern of the string names,
     * but Status.SUCCESS.name() is "SUCCESS", not NAME_SUCCESS "success", so converting needs
     * toLowerCase() or an explicit map.
     */
    public enum Status {ATTEMPT, SUCCESS, FAILED}

    /**
     * PuzzleCompleteType has just two values; a switch over it that names both covers every case,
     * and a new constant would fall through any switch without a default.
     */
    public enum PuzzleCompleteType {ALL, ALL_WITH_DOWNLOAD}

    /**
     * The order of these five constants fixes their ordinal() values (REGULAR is 0 and MULTITASK
     * is 4), so reordering them changes any stored or compared ordinal.
     */
    public enum LaunchType {REGULAR, PUSH_NOTIFICATION, LOCAL_NOTIFICATION, URL_SCHEME, MULTITASK}

    /**
     * Both campaign names repeat NAME_CAMPAIGN_OPEN and NAME_CAMPAIGN_CONVERT word for word, so
     * either constant yields the same text.
     */
    public static final String LOCALYTICS_NAME_CAMPAIGN_OPEN = "CampaignOpen";

    public static final String LOCALYTICS_NAME_CAMPAIGN_CONVERT = "CampaignConvert";

    /**
     * LOCALYTICS_NAME_SHARE has the same value as NAME_SHARE, so a change to one of them needs the
     * matching change in the other to keep the two in step.
     */
    public static final String LOCALYTICS_NAME_SHARE = "Share";
}
