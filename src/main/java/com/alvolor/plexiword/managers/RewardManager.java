/*
 * Holds the player's pending rewards that arrive by push notification (free coin grants, free
 * boosts, discounted in-app purchase deals and a pending rate-me amount) and persists them as one
 * JSON document in "savedRewards.sav". didReceiveRemoteNotification routes on the "type" field to
 * a process method. That method builds a model object, can reject a duplicate by hash key, adds it
 * to a set, points rewardsByType at that set and requests a save. The show, use and get methods
 * later read or mark those sets and often replace them with a filtered copy before saving again.
 * saveRewardsState and saved let only one background writer run at a time. The feature manager
 * must be set before any notification arrives, and the store manager before an IAP deal arrives,
 * because both are called without a null check.
 */
package com.alvolor.plexiword.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alvolor.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.android.lib.storagespacehelper.StorageSpaceHelper;
import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.PlexiConstants;
import com.alvolor.plexiword.interfaces.StoreInterface;
import com.alvolor.plexiword.models.BonusIAP;
import com.alvolor.plexiword.models.FreeBoost;
import com.alvolor.plexiword.models.FreeCoins;
import com.alvolor.plexiword.models.SocialItem;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardManager {

    /**
     * Shared instance. getInstance builds it without a Context and loads nothing, so whichever of
     * getInstance and initRewardManager runs first decides whether saved rewards are loaded and
     * whether saving has a context.
     */
    private static RewardManager instance = null;

    public static RewardManager getInstance () {
        if (instance == null) {
            instance = new RewardManager();
        }
        return instance;
    }

    /**
     * Builds the shared instance with a context and loads saved rewards, but only if no instance
     * exists yet; otherwise the given context is ignored.
     */
    public static RewardManager initRewardManager (Context context) {
        if (instance == null) {
            instance = new RewardManager(context);
        }
        return instance;
    }

    /**
     * Keys for rewardsByType. Only the free coins, free boost and bonus IAP entries are written to
     * disk; other types live only in memory.
     */
    public final static int REWARD_TYPE_SOCIAL = 0;
    public final static int REWARD_TYPE_FREE_COINS = 1;
    public final static int REWARD_TYPE_RATE_ME = 2;
    public final static int REWARD_TYPE_FREE_BOOST = 3;
    public final static int REWARD_TYPE_BONUS_IAP = 4;

    /**
     * Values matched against the notification's "type" field; the same strings are passed to
     * analytics as campaign names.
     */
    public final static String PUSH_NOTIF_FREE_COINS = "freecoins";
    public final static String PUSH_NOTIF_RATE_ME = "notifRate";
    public final static String PUSH_NOTIF_FREE_BOOST = "freeBoost";
    public final static String PUSH_NOTIF_BONUS_IAP = "iapdeal";

    private Context context = null;
    /**
     * Both flags are read and written only inside the synchronized saveRewardsState and saved,
     * which keeps them consistent with the writer thread.
     */
    private boolean saveInProgress = false;
    private boolean saveQueued = false;
    /**
     * Maps a reward type either to one of the three sets below or to any object stored by
     * setReward; claim expects a SocialItem there.
     */
    private HashMap<Integer, Object> rewardsByType = null;
    /**
     * The show and use methods replace these sets with filtered copies. Each time, they update
     * rewardsByType to the new set so the map and the field keep referring to the same object.
     */
    private HashSet<Object> freeCoins = new HashSet<Object>();
    private HashSet<Object> freeBoosts = new HashSet<Object>();
    private HashSet<Object> bonusIAPs = new HashSet<Object>();
    private int pendingRateMeRewardAmount = 0;
    /**
     * Starts true so no rate-me prompt is pending until a rate-me notification sets it false.
     */
    private boolean rateMeHasShown = true;

    private StoreInterface storeManager;
    private AnalyticsManager analyticsManager;
    private FeatureManager featureManager;

    @SuppressLint("UseSparseArrays")
	public RewardManager () {
        rewardsByType = new HashMap<>();
    }

    public RewardManager (Context context) {
        rewardsByType = new HashMap<>();
        this.context = context;
        loadRewards();
    }

    /**
     * Clears state, then rebuilds each section in its own try block. A missing or malformed key
     * only leaves that section at its default; with no save file at all, every default stays.
     */
    private void loadRewards () {
        rewardsByType.clear();
        freeCoins.clear();
        freeBoosts.clear();

        String jsonString = SaveFileHelper.loadDataAsString(context, "savedRewards.sav");
        if (jsonString == null) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            // If parsing fails, jsonObject stays null. Each section below then throws and is
            // caught, so all sections keep their defaults.
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
			KaErrorLog.getSharedInstance().logExceptionStack("RewardManager", "error to json", e);
        }


        try {
            JSONArray jsonArray = jsonObject.getJSONArray("keyCoins");
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject dict = jsonArray.getJSONObject(i);
                FreeCoins freeCoins = new FreeCoins(dict);
                this.freeCoins.add(freeCoins);
            }
            // The set is registered only after the whole array parsed. An exception part-way
            // leaves the type out of the map.
            rewardsByType.put(REWARD_TYPE_FREE_COINS, this.freeCoins);
        } catch (Exception e) {
            Log.e("RewardManager", "error loading rewards");
            Log.printStackTrace(e);
        }

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("keyBoosts");
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject dict = jsonArray.getJSONObject(i);
                FreeBoost freeBoost = new FreeBoost(dict);
                freeBoosts.add(freeBoost);
            }
            rewardsByType.put(REWARD_TYPE_FREE_BOOST, freeBoosts);
        } catch (Exception e) {
            Log.e("RewardManager", "error loading rewards");
            Log.printStackTrace(e);
        }

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("keyBonusIAP");
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject dict = jsonArray.getJSONObject(i);
                BonusIAP bonusIAP = new BonusIAP(dict);
                bonusIAPs.add(bonusIAP);
            }
            rewardsByType.put(REWARD_TYPE_BONUS_IAP, bonusIAPs);
        } catch (Exception e) {
            Log.e("RewardManager", "error loading rewards");
            Log.printStackTrace(e);
        }

        try {
            // getInt throws when the key is absent, leaving the amount at 0.
            pendingRateMeRewardAmount = jsonObject.getInt("keyRateMe");
        } catch (Exception e) {
            Log.e("RewardManager", "error loading rewards");
            Log.printStackTrace(e);
        }

        try {
            // An absent key leaves the flag at its default of true.
            rateMeHasShown = jsonObject.getBoolean("keyRateMeHasShown");
        } catch (Exception e) {
            Log.e("RewardManager", "error loading rewards");
            Log.printStackTrace(e);
        }
    }

    /**
     * A copy of the set stored for this reward type, or an empty set, for the saving thread.
     */
    private HashSet<Object> copyOfRewardSet (int rewardType) {
        // Reads from rewardsByType rather than the fields. The cast assumes these three types
        // always map to a HashSet.
        Object rewards = rewardsByType.get(rewardType);
        return rewards != null ? new HashSet<Object>((HashSet<Object>) rewards) : new HashSet<Object>();
    }

    /**
     * Takes snapshots of the three sets on the calling thread, so the writer thread does not
     * iterate sets that later calls may replace or change. The two rate-me fields, by contrast,
     * are read on the writer thread when it runs.
     */
    private void saveRewardsInBackground () {
        saveInProgress = true;
        final HashSet<Object> rewardSocialItems = copyOfRewardSet(REWARD_TYPE_FREE_COINS);
        final HashSet<Object> freeBoostsList = copyOfRewardSet(REWARD_TYPE_FREE_BOOST);
        final HashSet<Object> bonusIAPObjects = copyOfRewardSet(REWARD_TYPE_BONUS_IAP);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                boolean savedProperly = false;

                try {
                    JSONArray rewardsJSONArray = new JSONArray();
                    for (Object rewardObject : rewardSocialItems) {
                        FreeCoins coinObject = (FreeCoins) rewardObject;
                        JSONObject reward = coinObject.serialize();
                        rewardsJSONArray.put(reward);
                    }

                    JSONArray freeBoostsJSONArray = new JSONArray();
                    for (Object freeBoostObject : freeBoostsList) {
                        FreeBoost freeBoost = (FreeBoost) freeBoostObject;
                        JSONObject dict = freeBoost.serialize();
                        freeBoostsJSONArray.put(dict);
                    }

                    JSONArray bonusIAPJSONArray = new JSONArray();
                    for (Object bonusIAPObject : bonusIAPObjects) {
                        BonusIAP bonusIAP = (BonusIAP) bonusIAPObject;
                        JSONObject dict = bonusIAP.serialize();
                        bonusIAPJSONArray.put(dict);
                    }

                    jsonObject.put("keyCoins", rewardsJSONArray);
                    jsonObject.put("keyBoosts", freeBoostsJSONArray);
                    jsonObject.put("keyBonusIAP", bonusIAPJSONArray);
                    jsonObject.put("keyRateMe", pendingRateMeRewardAmount);
                    jsonObject.put("keyRateMeHasShown", rateMeHasShown);

                    // The boolean result is passed to saved; a JSONException above leaves it
                    // false.
                    savedProperly = SaveFileHelper.save(context, "savedRewards.sav", jsonObject.toString(), null, true);
                } catch (JSONException e) {
                    Log.printStackTrace(e);
					// Free space is reported in decimal megabytes: 52,428,800 bytes / 1,000,000
					// gives 52MB.
					KaErrorLog.getSharedInstance().logExceptionStack("RewardManagerSaving Error", "Saving File: savedRewards.sav" + String.format(" Storage Remaining: %dMB", StorageSpaceHelper.getAvailableInternalStorageBytes() / 1000000L), e);
                }

                // Runs after both a normal save and a JSONException, which clears saveInProgress
                // and lets any queued save start.
                saved(savedProperly);
            }
        }).start();
    }

    /**
     * Reward Social Item Methods
     */
    public Object claim (User user, int rewardType) {
        Object object = rewardsByType.get(rewardType);
        if (object == null || !(object instanceof SocialItem)) {
            return null;
        }

        SocialItem socialItem = (SocialItem) object;
        int coins = 0;
        if ((coins = socialItem.getValue()) > 0 && user != null) {
            user.addHardCoinsAndDispatchEvent(coins);
            user.saveGameState();
        }

        rewardsByType.remove(rewardType);
        return object;
    }

    /**
     * Remote Notification Methods
     */
    public void didReceiveRemoteNotification (Bundle data) {
        // Copies every non-null bundle value as a string, adds a "date" stamp, and hands the map
        // to the process method for the type.
        if (data == null) {
            return;
        }

        // With the campaign feature off, every notification is ignored.
        if (!featureManager.isFeatureEnabled("remoteNotificationCampaign")) {
            return;
        }

        HashMap<String, String> remoteData = new HashMap<>();
        for (String key : data.keySet()) {
            if (data.get(key) == null) {
                continue;
            }
            remoteData.put(key, data.get(key).toString());
        }

        if (data.get("type") == null) {
            return;
        }
        // Put after copying, so it replaces any "date" key sent in the bundle.
        remoteData.put("date", PlexiConstants.DATE_HASH_FORMAT.format(new Date()));
        String remoteNotificationType = data.getString("type").toString();

        if (remoteNotificationType.equals(PUSH_NOTIF_FREE_COINS)) {
            processFreeCoinsNotification(remoteData);
        }
        else if (remoteNotificationType.equals(PUSH_NOTIF_RATE_ME)) {
            processRateMeNotification(remoteData);
        }
        else if (remoteNotificationType.equals(PUSH_NOTIF_FREE_BOOST)) {
            processFreeBoostNotification(remoteData);
        }
        else if (remoteNotificationType.equals(PUSH_NOTIF_BONUS_IAP)) {
            processIapDealNotification(remoteData);
        }
        else {
            return;
        }

        // Dispatched for every recognised type, including when the process method returned early
        // without adding anything.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.rewards.updated", this);
    }

    /**
     * value1 is the coin amount. Integer.valueOf throws NumberFormatException on a non-numeric
     * value, and that reaches the caller. Amounts below 1 are ignored.
     */
    private void processFreeCoinsNotification (HashMap<String, String> remoteData) {
        if (remoteData == null) {
            return;
        }

        if (remoteData.get("value1") == null) {
            return;
        }

        int amount = Integer.valueOf(remoteData.get("value1"));
        if (amount < 1) {
            return;
        }

        FreeCoins freeCoins = new FreeCoins(remoteData);

        // Duplication check (using a hash key)
        if (featureManager.isFeatureEnabled("localyticsHash")) {
            for (Object object : this.freeCoins) {
                if (object instanceof FreeCoins) {
                    FreeCoins localFreeCoin = (FreeCoins) object;
                    if (localFreeCoin.getHashKey().equals(freeCoins.getHashKey())) {
                        return;
                    }
                }
            }
        }

        this.freeCoins.add(freeCoins);
        rewardsByType.put(REWARD_TYPE_FREE_COINS, this.freeCoins);
        saveRewardsState();

        if (analyticsManager != null) {
            // The campaign is logged with the amount as a string, e.g. "100".
            analyticsManager.logLocalyticsCampaignOpen(PUSH_NOTIF_FREE_COINS, freeCoins.getValue() + "");
        }
    }

    /**
     * value1 must be present but is not parsed here; FreeBoost builds itself from the whole map.
     */
    private void processFreeBoostNotification (HashMap<String, String> remoteData) {
        if (remoteData == null) {
            return;
        }

        if (remoteData.get("value1") == null) {
            return;
        }


        FreeBoost freeBoost = new FreeBoost(remoteData);

        // Duplication check (using a hash key)
        if (featureManager.isFeatureEnabled("localyticsHash")) {
            for (Object object : this.freeBoosts) {
                if (object instanceof FreeBoost) {
                    FreeBoost localFreeCoin = (FreeBoost) object;
                    if (localFreeCoin.getHashKey().equals(freeBoost.getHashKey())) {
                        return;
                    }
                }
            }
        }

        this.freeBoosts.add(freeBoost);
        rewardsByType.put(REWARD_TYPE_FREE_BOOST, this.freeBoosts);
        saveRewardsState();

        if (analyticsManager != null) {
            analyticsManager.logLocalyticsCampaignOpen(PUSH_NOTIF_FREE_BOOST, freeBoost.getBoostId());
        }
    }

    /**
     * The amount replaces any earlier pending amount rather than adding to it, and it is not
     * range-checked. Clearing rateMeHasShown makes the next pendingRateMeHasShown call return
     * false.
     */
    private void processRateMeNotification (HashMap<String, String> remoteData) {
        if (remoteData == null) {
            return;
        }

        if (remoteData.get("value1") == null) {
            return;
        }

        pendingRateMeRewardAmount = Integer.valueOf(remoteData.get("value1"));
        rateMeHasShown = false;
        saveRewardsState();

        if (analyticsManager != null) {
            analyticsManager.logLocalyticsCampaignOpen(PUSH_NOTIF_RATE_ME, "" + pendingRateMeRewardAmount);
        }
    }

    /**
     * value1 is a product ID that the store must recognise. value2 (price) and value3 (percentage)
     * must parse to at least 1; parseInt throws on non-numeric text.
     */
    private void processIapDealNotification (HashMap<String, String> remoteData) {
        if (remoteData == null) {
            return;
        }

        if (remoteData.get("value1") == null ||
                remoteData.get("value2") == null ||
                remoteData.get("value3") == null) {
            return;
        }

        String productID = remoteData.get("value1");
        if (storeManager.getProduct(productID) == null) {
            return;
        }

        int IAPPrice = Integer.parseInt(remoteData.get("value2"));
        if (IAPPrice < 1) {
            return;
        }

        int percentage = Integer.parseInt(remoteData.get("value3"));
        if (percentage < 1) {
            return;
        }

        BonusIAP bonusIAP = new BonusIAP(remoteData);

        if (bonusIAPs == null) {
            bonusIAPs = new HashSet<>();
        }

        // Duplication check (using a hash key)
        if (featureManager.isFeatureEnabled("localyticsHash")) {
            for (Object object : bonusIAPs) {
                if (object instanceof BonusIAP) {
                    BonusIAP localBonusIAP = (BonusIAP) object;
                    if (localBonusIAP.getHashKey().equals(bonusIAP.getHashKey())) {
                        return;
                    }
                }
            }
        }

        bonusIAPs.add(bonusIAP);
        rewardsByType.put(REWARD_TYPE_BONUS_IAP, bonusIAPs);
        saveRewardsState();

        if (analyticsManager != null) {
            analyticsManager.logLocalyticsCampaignOpen(PUSH_NOTIF_BONUS_IAP, bonusIAP.getIAPProductID());
        }
    }


    /**
     * Reward Alert Item Methods
     */
    public BonusIAP getBonusIAP (String productID) {
        // Walks a clone and builds a new set that drops expired deals (remaining time 0 or less)
        // but keeps the matching one. If several live deals share the product ID, the last one
        // visited in the set's unordered iteration wins. The set is saved on every call, even when
        // nothing changed.
        HashSet<Object> dupeBonusIAPs = (HashSet<Object>) bonusIAPs.clone();
        HashSet<Object> newBonusIAPs = new HashSet<>();
        BonusIAP returnBonusIAP = null;
        for (Object object : dupeBonusIAPs) {
            if (object == null || !(object instanceof BonusIAP)) {
                continue;
            }
            BonusIAP bonusIAP = (BonusIAP) object;

            if (bonusIAP.getRemainingTime() <= 0) {
                continue;
            }

            if (bonusIAP.getIAPProductID().equals(productID)) {
                returnBonusIAP = bonusIAP;
            }
            newBonusIAPs.add(object);
        }
        bonusIAPs = newBonusIAPs;
        rewardsByType.put(REWARD_TYPE_BONUS_IAP, bonusIAPs);
        saveRewardsState();

        return returnBonusIAP;
    }

    public int getNumberOfFreeUses (String boostID) {
        // Counts unrewarded boosts with this ID without changing anything. Example: three boosts
        // for one ID, one of them rewarded, gives 2.
        HashSet<Object> dupeFreeBoosts = (HashSet<Object>) freeBoosts.clone();
        int returnCount = 0;

        for (Object object : dupeFreeBoosts) {
            if (object == null || !(object instanceof FreeBoost)) {
                continue;
            }

            FreeBoost freeBoost = (FreeBoost) object;
            if (!freeBoost.hasRewarded() && freeBoost.getBoostId().equals(boostID)) {
                returnCount++;
            }
        }

        return returnCount;
    }

    public FreeBoost getRewardFreeBoost (String boostID) {
        // Returns an unrewarded matching boost without marking it; useFreeBoost does the marking.
        HashSet<Object> dupeFreeBoosts = (HashSet<Object>) freeBoosts.clone();
        for (Object object : dupeFreeBoosts) {
            if (object == null || !(object instanceof FreeBoost)) {
                continue;
            }

            FreeBoost freeBoost = (FreeBoost) object;
            if (!freeBoost.hasRewarded() && freeBoost.getBoostId().equals(boostID)) {
                return freeBoost;
            }
        }

        return null;
    }

    public boolean pendingRateMeHasShown () {
        // Read-then-set: returns the previous flag and marks it shown. After a rate-me
        // notification, the first call returns false and later calls return true. Every call
        // saves.
        boolean hasShown = rateMeHasShown;
        rateMeHasShown = true;
        saveRewardsState();
        return hasShown;
    }

    /**
     * If a write is running, this only sets saveQueued. Any number of requests during one write
     * collapse into a single follow-up write.
     */
    public synchronized void saveRewardsState () {
        if (!saveInProgress) {
            saveRewardsInBackground();
        }
        else {
            saveQueued = true;
        }
    }

    protected synchronized void saved(boolean savedProperly) {
        // Runs on the writer thread and warns when fewer than 5MB remain.
        long availableMB = StorageSpaceHelper.getAvailableInternalStorageBytes() / 1000000L;
        if (availableMB < 5) {
            KaErrorLog.getSharedInstance().logError("Save File Warning", String.format("Only %dMB available internal storage space", availableMB));
        }
        saveInProgress = false;

        if (saveQueued) {
            Log.v("RewardManager", "A save process was queued. Saving...");
            saveQueued = false;
            // The follow-up is posted to the main looper, so its snapshot of the sets is taken on
            // the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    saveRewardsState();
                }
            });
        }
    }

    /**
     * Saves immediately; rateMeHasShown is left as it is.
     */
    public void setPendingRateMeRewardAmount (int pendingRateMeRewardAmount) {
        this.pendingRateMeRewardAmount = pendingRateMeRewardAmount;
        saveRewardsState();
    }

    public BonusIAP showBonusIAP () {
        // Marks as shown the first unshown, unexpired deal the iteration meets and returns it.
        // Expired deals are kept here, unlike in getBonusIAP. The set is replaced and saved only
        // when a deal was found.
        HashSet<Object> dupeBonusIAPs = (HashSet<Object>) bonusIAPs.clone();
        HashSet<Object> newBonusIAPs = new HashSet<>();
        BonusIAP returnBonusIAP = null;
        for (Object object : dupeBonusIAPs) {
            if (object == null || !(object instanceof BonusIAP)) {
                continue;
            }
            BonusIAP bonusIAP = (BonusIAP) object;

            if (!bonusIAP.hasShown() && returnBonusIAP == null && bonusIAP.getRemainingTime() > 0) {
                bonusIAP.setShown(true);
                returnBonusIAP = bonusIAP;
            }

            newBonusIAPs.add(object);
        }

        if (returnBonusIAP != null) {
            bonusIAPs = newBonusIAPs;
            rewardsByType.put(REWARD_TYPE_BONUS_IAP, bonusIAPs);
            saveRewardsState();
        }
        return returnBonusIAP;
    }

    public FreeBoost showFreeBoost () {
        // Like showBonusIAP but with no expiry check: the first unshown boost is marked and
        // returned, and a save happens only if one was found.
        HashSet<Object> dupeFreeBoosts = (HashSet<Object>) freeBoosts.clone();
        HashSet<Object> newFreeBoosts = new HashSet<>();
        FreeBoost returnFreeBoost = null;
        for (Object object : dupeFreeBoosts) {
            if (object == null || !(object instanceof FreeBoost)) {
                continue;
            }
            FreeBoost freeBoost = (FreeBoost) object;

            if (!freeBoost.hasShown() && returnFreeBoost == null) {
                freeBoost.setShown(true);
                returnFreeBoost = freeBoost;
            }

            newFreeBoosts.add(object);
        }

        if (returnFreeBoost != null) {
            freeBoosts = newFreeBoosts;
            rewardsByType.put(REWARD_TYPE_FREE_BOOST, freeBoosts);
            saveRewardsState();
        }

        return returnFreeBoost;
    }

    public BonusIAP useBonusIAP (String productID) {
        // Removes the matching deal along with every expired one and returns the match, or null.
        // The set is replaced and saved on every call.
        HashSet<Object> dupeBonusIAPs = (HashSet<Object>) bonusIAPs.clone();
        HashSet<Object> newBonusIAPs = new HashSet<>();
        BonusIAP returnBonusIAP = null;
        for (Object object : dupeBonusIAPs) {
            if (object == null || !(object instanceof BonusIAP)) {
                continue;
            }
            BonusIAP bonusIAP = (BonusIAP) object;

            if (bonusIAP.getRemainingTime() <= 0) {
                continue;
            }

            if (bonusIAP.getIAPProductID().equals(productID)) {
                returnBonusIAP = bonusIAP;
            }
            else {
                newBonusIAPs.add(object);
            }
        }
        bonusIAPs = newBonusIAPs;
        rewardsByType.put(REWARD_TYPE_BONUS_IAP, bonusIAPs);
        saveRewardsState();

        return returnBonusIAP;
    }

    public void useFreeBoost (String boostID) {
        // Marks at most one unrewarded boost with this ID as rewarded. It stays in the set, so
        // getNumberOfFreeUses stops counting it and the hash check still sees it. Saves on every
        // call.
        HashSet<Object> dupeFreeBoosts = (HashSet<Object>) freeBoosts.clone();
        HashSet<Object> newFreeBoosts = new HashSet<>();
        FreeBoost returnFreeBoost = null;
        for (Object object : dupeFreeBoosts) {
            if (object == null || !(object instanceof FreeBoost)) {
                continue;
            }
            FreeBoost freeBoost = (FreeBoost) object;

            if (!freeBoost.hasRewarded() && returnFreeBoost == null) {
                if (freeBoost.getBoostId().equals(boostID)) {
                    freeBoost.setRewarded(true);
                    returnFreeBoost = freeBoost;
                }
            }

            newFreeBoosts.add(object);
        }

        freeBoosts = newFreeBoosts;
        rewardsByType.put(REWARD_TYPE_FREE_BOOST, freeBoosts);
        saveRewardsState();
    }

    /**
     * Return the amount of coins that the player claimed.
     */
    public int useRewardFreeCoin () {
        // Marks every unrewarded grant as rewarded and returns their total. Example: unrewarded
        // grants of 100 and 50 plus one already rewarded grant of 200 return 150. The caller must
        // credit the coins; the state is saved only when the total is above 0.
        HashSet<Object> dupeFreeCoins = (HashSet<Object>) freeCoins.clone();
        HashSet<Object> newFreeCoins = new HashSet<>();
        int totalFreeCoins = 0;
        for (Object object : dupeFreeCoins) {
            if (object == null || !(object instanceof FreeCoins)) {
                continue;
            }
            FreeCoins freeCoins = (FreeCoins) object;

            if (freeCoins.hasRewarded()) {
                newFreeCoins.add(freeCoins);
                continue;
            }

            freeCoins.setRewarded(true);
            newFreeCoins.add(freeCoins);
            totalFreeCoins += freeCoins.getValue();
        }

        if (totalFreeCoins > 0) {
            freeCoins = newFreeCoins;
            rewardsByType.put(REWARD_TYPE_FREE_COINS, freeCoins);
            saveRewardsState();
        }

        return totalFreeCoins;
    }

    public int getPendingRateMeRewardAmount () {
        return pendingRateMeRewardAmount;
    }

    /** Reward Methods */
    public void removeReward (int type) {
        rewardsByType.remove(type);
    }

    public void setAnalyticsManager (AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    public void setFeatureManager (FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    public void setReward (int type, Object object) {
        // claim reads whatever is stored here and acts only on a SocialItem.
        rewardsByType.put(type, object);
    }

    public void setStoreManager (StoreInterface storeManager) {
        this.storeManager = storeManager;
    }

    public void usePendingRateMeReward () {
        // Clears the amount and saves; rateMeHasShown is not touched.
        setPendingRateMeRewardAmount(0);
    }
}
