/*
 * Event names used as keys by EventCenter, which finds listeners by whole-string equality, so only
 * a constant's value matters, not which field holds it. A listener is reached when addListener and
 * dispatchEvent are given equal strings, whether those come from these constants or not.
 */
package com.alvolor.events;

public class Events {
    /**
     * The two lifecycle values differ only in their final segment, so listeners for one never
     * receive the other.
     */
    public static final String APP_ENTERED_BACKGROUND = "com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND";
    public static final String APP_ENTERED_FOREGROUND = "com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND";
    /**
     * Unlike most values here, this one has no dotted prefix, so any other event dispatched with
     * that same short string would reach its listeners too.
     */
    public static final String APP_ENTERED_FOREGROUND_FROM_TRUE_BACKGROUND = "trueBackground";
    public static final String APP_ON_FORCE_QUIT = "com.alvolor.plexiword.event.APP_ON_FORCE_QUIT";
    public static final String APP_ON_PAUSE = "com.alvolor.plexiword.event.APP_ON_PAUSE";
    public static final String APP_ON_RESUME = "com.alvolor.plexiword.event.APP_ON_RESUME";
    public static final String AUTHENTICATION_SUCCEEDED = "com.alvolor.plexiword.event.authentication.succeeded";
    public static final String BANNER_AD_DID_RECEIVED = "com.alvolor.plexiword.event.banner.ad.did.received";
    public static final String BANNER_AD_SETTINGS_CHANGED = "com.alvolor.plexiword.event.banner.setting.changed";
    public static final String DATA_NETWORKS_MANUALLY_INITIALIZED = "com.alvolor.plexiword.event.datanetwork.manually.initialized";
    /**
     * Its value uses a different prefix from its neighbours. That has no effect on matching, as
     * long as no other constant repeats the string.
     */
    public static final String DIM_BACKGROUND = "com.alvolor.pictoword.dialog.dim.background";
    public static final String EVENT_EXIT_APPLICATION = "com.alvolor.plexiword.EVENT_EXIT_APPLICATION";
    public static final String FACEBOOK_DID_DISPLAY = "com.alvolor.plexiword.event.facebook.display";
    public static final String FACEBOOK_LOGIN = "com.alvolor.plexiword.event.facebook.login";
    public static final String FACEBOOK_SHARE = "com.alvolor.plexiword.event.facebook.share";
    public static final String HIDE_TOOLBAR = "com.alvolor.plexiword.dialog.hide.toolbar";
    public static final String IAP_AMAZING_PACK_PURCHASED = "com.alvolor.plexiword.event.amazingpack.purchased";
    /**
     * Each purchase-flow value is distinct, so a listener must register separately for every
     * outcome it wants to hear, such as both cancelled and successful.
     */
    public static final String IAP_CANCELLED = "com.alvolor.plexiword.event.iap.purchasecancelled";
    public static final String IAP_CONSUME_FAILED = "com.alvolor.plexiword.event.iap.consumefailed";
    public static final String IAP_CONSUME_SUCCESSFUL = "com.alvolor.plexiword.event.iap.consumesuccessful";
    public static final String IAP_INITIATED = "com.alvolor.plexiword.event.iap.purchaseinitiated";
    public static final String IAP_RESTORABLE_CHECK_FINISH = "com.alvolor.plexiword.event.iap.restorablecheckfinished";
    public static final String IAP_RESTORE = "com.alvolor.plexiword.event.iap.restore";
    public static final String IAP_SUCCESSFUL = "com.alvolor.plexiword.event.iap.purchasesuccessful";
    /**
     * Its middle segment differs from the event form that many constants use. Matching ignores
     * that structure and compares whole strings only.
     */
    public static final String INTERSTITIAL_AD_DID_DISPLAY = "com.alvolor.plexiword.interstitialmanager.interstitialaddisplay";
    public static final String INTERSTITIAL_SETTING_CHANGED = "com.alvolor.plexiword.event.interstitial.setting.changed";
    public static final String IN_APP_NOTIFICATION_CLICKED = "com.alvolor.plexiword.event.IN_APP_NOTIFICATION_CLICKED";
    public static final String LAUNCH_APP = "com.alvolor.plexiword.event.applaunch";
    /**
     * The name is matched only as a string and carries no payload. Any data must travel as the
     * Event's source or user data.
     */
    public static final String LOOPJ_HTTP_RESPONSE_DONE = "com.alvolor.plexiword.events.loopj.http.response.done";
    public static final String NEW_MESSAGE_RECEIVED = "com.alvolor.plexiword.event.notification.NEW_MESSAGE";
    public static final String NOTIFICATION_CLICKED = "com.alvolor.plexiword.event.notificationclicked";
    /**
     * The enabled and disabled values share everything but the last segment, so they remain
     * separate keys.
     */
    public static final String NOTIFICATION_DISABLED = "com.alvolor.plexiword.event.notificaiton.disabled";
    public static final String NOTIFICATION_ENABLED = "com.alvolor.plexiword.event.notificaiton.enabled";
    /**
     * Same value as NOTIFICATION_TOKEN_REGISTERED, so the two constants are one key. A listener
     * added under either receives dispatches made with either.
     */
    public static final String NOTIFICATION_FIREBASE_TOKEN_REGISTERED = "com.alvolor.plexiword.event.token_registered";
    public static final String NOTIFICATION_TOKEN_REGISTERED = "com.alvolor.plexiword.event.token_registered";
    public static final String OFFERWALL_DID_DISPLAY = "com.alvolor.plexiword.event.offerwall.did.display";
    public static final String OFFERWALL_DID_REWARD = "com.alvolor.plexiword.event.offerwall.did.reward";
    public static final String PROCESS_NOTIFICATION_DATA = "com.alvolor.plexiword.event.process_notification_data";
    public static final String PUSH_NOTIFICATION_RECEIVED = "com.alvolor.plexiword.event.PUSH_NOTIFICATION_RECEIVED";
    public static final String PUZZLE_COMPLETED = "com.alvolor.plexiword.event.puzzlecompleted";
    public static final String QUESTS_UPDATED = "com.alvolor.plexiword.event.quests.updated";
    public static final String RECEIVED_NO_ADS = "com.alvolor.plexiword.event.user.no.ads";
    public static final String REDEEM_SUCCESSFULL = "com.alvolor.plexiword.event.redeem.successfull";
    public static final String RESET_ENTIRE_GAME = "com.alvolor.plexiword.event.reset.game";
    public static final String REWARDS_UPDATED = "com.alvolor.plexiword.event.rewards.updated";
    public static final String SETTINGS_USER_DISABLED_ADS = "com.alvolor.plexiword.event.settings.user.disabled.ads";
    public static final String SETTINGS_USER_ENABLED_ADS = "com.alvolor.plexiword.event.settings.user.enabled.ads";
    public static final String SHARE_DID_DISPLAY = "com.alvolor.plexiword.event.share.did.display";
    /**
     * The sound toggles are two keys, so a listener that tracks the setting needs to register for
     * both.
     */
    public static final String SOUND_DISABLED = "com.alvolor.plexiword.event.sound.disabled";
    public static final String SOUND_ENABLED = "com.alvolor.plexiword.event.sound.enabled";
    /**
     * Contains spaces and no prefix. Any string works as a key, since the HashMap compares whole
     * strings.
     */
    public static final String STORE_INITIALIZATION_SUCCESS = "Store Initialization Success";
    public static final String SUPPORT_OPENED = "com.alvolor.plexiword.event.support.opened";
    public static final String TUTORIAL_COMPLETED = "com.alvolor.plexiword.event.tutorialcompleted";
    public static final String TWITTER_LOGIN = "com.alvolor.plexiword.event.twitter.login";
    public static final String USED_CREDITS = "com.alvolor.plexiword.event.spentcredits";
    public static final String WATCHED_AD = "com.alvolor.plexiword.event.watched.ad";
    /**
     * Distinct from WATCHED_AD by its extra segment, so listeners for WATCHED_AD are not called
     * for it.
     */
    public static final String WATCHED_AD_WINSCREEN_EVENT = "com.alvolor.plexiword.event.watched.winscreen.ad";
}
