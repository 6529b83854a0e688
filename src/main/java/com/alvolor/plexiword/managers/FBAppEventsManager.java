/*
 * Turns app-wide EventCenter notifications into Facebook App Events. The constructor subscribes
 * this object to a fixed set of event names on the default center. onEvent unpacks each event's
 * Bundle payload and calls the matching log method. Each log method builds a fresh
 * kaFacebookAppEvent around the shared AppEventsLogger and logs it, with the event's enabled flag
 * cleared in debuggable builds. The share event is the only one whose data comes from held state:
 * the puzzle passed to setPuzzle, not the event payload. removeAllListeners undoes the
 * subscriptions and should run before an instance is dropped.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.appevents.AppEventsLogger;
import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.kaFacebookManager.kaFacebookAppEvent;
import com.alvolor.plexiword.models.Puzzle;

import java.lang.ref.WeakReference;

/**
 * Each public log method can also be called directly; onEvent covers only some of them.
 */
public class FBAppEventsManager implements EventListener {

    /**
     * One logger, made from the constructor's context and shared by every event this instance
     * builds.
     */
    public AppEventsLogger mAppEventsLogger;
    /**
     * Held weakly, and read only when a share event arrives; while unset or cleared, shares are
     * not logged.
     */
    private WeakReference<Puzzle> puzzle;

    /**
     * Subscribing happens here, so a new instance starts receiving events as soon as it is built,
     * with no separate start call.
     */
    public FBAppEventsManager(Context context, boolean loggingIAP) {
        mAppEventsLogger = AppEventsLogger.newLogger(context);

        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.tutorialcompleted", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.puzzlecompleted", this);

        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.facebook.login", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.facebook.share", this);

        // When loggingIAP is false, the three purchase events are never subscribed, so onEvent
        // never sees them and the purchase log methods run only if called directly.
        if (loggingIAP) {
            EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.iap.purchaseinitiated", this);
            EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.iap.purchasesuccessful", this);
            EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.iap.purchasecancelled", this);
        }

        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.spentcredits", this);
    }

    public void logFacebookFriendInvite(int numberOfInvites) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        // The flag is recomputed from the build type on every call and is false in debuggable
        // builds; every method below follows the same pattern.
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.name = "picto_friend_invite";
        // The invite count travels as the quantity, for example 3 invites gives quantity 3.
        fbEvent.quantity = numberOfInvites;
        fbEvent.log();
    }

    public void logFacebookRegistrationComplete(boolean success) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.name = "fb_mobile_complete_registration";
        // The registration method is fixed; success is the "login" boolean taken from the login
        // event.
        fbEvent.registrationMethod = "Facebook";
        fbEvent.success = success;
        fbEvent.log();
    }

    public void logFacebookShare(Puzzle puzzleShared) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.name = "fb_share_completed";
        // puzzleShared must not be null; onEvent calls this only after resolving the weak
        // reference to a live puzzle.
        fbEvent.contentId = puzzleShared.getIdentifier();
        fbEvent.log();
    }

    /**
     * Unlike the other methods, this one sets no name and sends through logPurchase instead of
     * log. numSold becomes the summed value, with quantity 1 and currency USD.
     */
    public void logIAP(Float numSold, String contentId, String contentType) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.valueToSum = numSold;
        fbEvent.quantity = 1;
        fbEvent.currency = "USD";
        fbEvent.contentId = contentId;
        fbEvent.contentType = contentType;
        fbEvent.logPurchase();
    }

    /**
     * Same payload as logIAP, logged through log under a named checkout-start event.
     */
    public void logIAPAttempt(Float numSold, String contentId, String contentType) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.name = "fb_mobile_initiated_checkout";
        fbEvent.valueToSum = numSold;
        fbEvent.quantity = 1;
        fbEvent.currency = "USD";
        fbEvent.contentId = contentId;
        fbEvent.contentType = contentType;
        fbEvent.log();
    }

    /**
     * Same payload again, logged under a name marking the purchase as cancelled.
     */
    public void logIAPCancelled(Float numSold, String contentId, String contentType) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.name = "picto_iap_cancelled";
        fbEvent.valueToSum = numSold;
        fbEvent.quantity = 1;
        fbEvent.currency = "USD";
        fbEvent.contentId = contentId;
        fbEvent.contentType = contentType;
        fbEvent.log();
    }

    /**
     * Each call counts one gift; contentType labels what was sent.
     */
    public void logLetterGiftSent(String contentType) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.name = "picto_gift_sent";
        fbEvent.contentType = contentType;
        fbEvent.quantity = 1;
        fbEvent.log();
    }

    /**
     * The puzzle id goes in contentId and the puzzle word in contentType.
     */
    public void logPuzzleComplete(String puzzleId,String puzzleWord) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.name = "fb_mobile_level_achieved";
        fbEvent.contentId = puzzleId;
        fbEvent.contentType = puzzleWord;
        fbEvent.log();
    }

    /**
     * numCoins becomes the summed value, with contentType fixed to softCurrency. Spending 25 coins
     * logs valueToSum 25 and quantity 1.
     */
    public void logSpentCredits(float numCoins) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.name = "fb_mobile_spent_credits";
        fbEvent.valueToSum = numCoins;
        fbEvent.quantity = 1;
        fbEvent.contentType = "softCurrency";
        fbEvent.log();
    }

    public void logTutorialComplete(String contentId, String contentType) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.name = "fb_mobile_tutorial_completion";
        fbEvent.contentId = contentId;
        fbEvent.contentType = contentType;
        fbEvent.log();
    }

    /**
     * Uses the purchase-style payload (value, quantity 1, USD) under a content-view name. onEvent
     * never calls this method.
     */
    public void logVideoAd(Float numSold, String contentId, String contentType) {
        kaFacebookAppEvent fbEvent = new kaFacebookAppEvent(mAppEventsLogger);
        fbEvent.enabled = !AppInfo.debuggable();
        fbEvent.name = "fb_mobile_content_view";
        fbEvent.valueToSum = numSold;
        fbEvent.quantity = 1;
        fbEvent.currency = "USD";
        fbEvent.contentId = contentId;
        fbEvent.contentType = contentType;
        fbEvent.log();
    }

    /**
     * Dispatch is by exact event name, and an unmatched name logs nothing. Every branch except
     * share casts userData to a Bundle, so those events must carry one.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.event.puzzlecompleted")) {
            Bundle bundleEvent = (Bundle) event.getUserData();
            logPuzzleComplete(bundleEvent.getString("puzzleId"),bundleEvent.getString("puzzleWord"));
        } else if (event.getName().equals("com.alvolor.plexiword.event.spentcredits")) {
            Bundle bundleEvent = (Bundle) event.getUserData();
            // The coin amount arrives as a String under "Coins" and is parsed, so "25" gives
            // 25.0f. A missing or non-numeric value makes parseFloat throw inside this handler.
            logSpentCredits(Float.parseFloat(bundleEvent.getString("Coins")));
        } else if (event.getName().equals("com.alvolor.plexiword.event.tutorialcompleted")) {
            Bundle bundleEvent = (Bundle) event.getUserData();
            logTutorialComplete(bundleEvent.getString("contentId"), bundleEvent.getString("contentType"));
        } else if (event.getName().equals("com.alvolor.plexiword.event.facebook.login")) {
            Bundle bundleEvent = (Bundle) event.getUserData();
            // getBoolean yields false when "login" is absent, which is logged as a failed
            // registration.
            logFacebookRegistrationComplete(bundleEvent.getBoolean("login"));
        } else if (event.getName().equals("com.alvolor.plexiword.event.facebook.share")) {
            // The puzzle is resolved when the event arrives. If none was set, or it has been
            // collected, the share is dropped without logging.
            Puzzle sharedPuzzle = puzzle != null ? puzzle.get() : null;
            if (sharedPuzzle != null) {
                logFacebookShare(sharedPuzzle);
            }
        } else if (event.getName().equals("com.alvolor.plexiword.event.iap.purchaseinitiated")) {
            Bundle bundleEvent = (Bundle) event.getUserData();
            // Purchase events keep the amount at the top level, as a String under "eventValue",
            // and the product details in an inner "appEventsInfo" Bundle.
            Bundle appEventsInfo = bundleEvent.getBundle("appEventsInfo");
            Float numSold = Float.parseFloat(bundleEvent.getString("eventValue"));
            String contentId = appEventsInfo.getString("contentId");
            String contentType = appEventsInfo.getString("contentType");
            logIAPAttempt(numSold, contentId, contentType);
        } else if (event.getName().equals("com.alvolor.plexiword.event.iap.purchasesuccessful")) {
            Bundle bundleEvent = (Bundle) event.getUserData();
            Bundle appEventsInfo = bundleEvent.getBundle("appEventsInfo");
            Float numSold = Float.parseFloat(bundleEvent.getString("eventValue"));
            // Completed and cancelled purchases read productId and productName, while initiated
            // ones read contentId and contentType. Senders must fill the keys that match the
            // event.
            String contentId = appEventsInfo.getString("productId");
            String contentType = appEventsInfo.getString("productName");
            logIAP(numSold,contentId,contentType);
        } else if (event.getName().equals("com.alvolor.plexiword.event.iap.purchasecancelled")) {
            Bundle bundleEvent = (Bundle) event.getUserData();
            Bundle appEventsInfo = bundleEvent.getBundle("appEventsInfo");
            Float numSold = Float.parseFloat(bundleEvent.getString("eventValue"));
            String contentId = appEventsInfo.getString("productId");
            String contentType = appEventsInfo.getString("productName");
            logIAPCancelled(numSold, contentId, contentType);
        }
    }

    /**
     * All eight names are removed, including the three purchase names whether or not the
     * constructor added them.
     */
    public void removeAllListeners() {
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.tutorialcompleted", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.puzzlecompleted", this);

        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.facebook.login", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.facebook.share", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.iap.purchaseinitiated", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.iap.purchasesuccessful", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.iap.purchasecancelled", this);
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.spentcredits", this);
    }

    /**
     * Stores the caller's reference object itself; FacebookManager passes its own reference
     * through here.
     */
    public void setPuzzle(WeakReference<Puzzle> puzzle) {
        this.puzzle = puzzle;
    }
}
