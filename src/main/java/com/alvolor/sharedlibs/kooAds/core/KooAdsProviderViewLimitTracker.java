/*
 * Tracks ad views per day for each ad provider and ad type, plus global interstitial and video
 * counts, and decides whether a provider has hit its own limit or the global one. Per-provider
 * state lives in KooAdsTrackedProvider entries keyed by identifier. The first setContext call
 * loads the save file once. Every change to a count or limit calls save, which writes JSON on a
 * background thread and folds requests made during a write into one follow-up write. Loading
 * zeroes all counts when a positive number of days has passed since the stored date.
 */
package com.alvolor.sharedlibs.kooAds.core;

import android.content.Context;

import com.alvolor.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.sharedlibs.KaTimeStampManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class KooAdsProviderViewLimitTracker  implements KooAdsViewLimitDataSource{

    public boolean isEnabled;
    private boolean isLoaded = false;

    private Context context;
    /**
     * Start of the counting period, saved as epoch milliseconds and moved to now on every reset.
     */
    private Date trackedDate;
    /**
     * Entries are created lazily by getOrCreateProvider, even from read-only limit checks, and are
     * then included in saves.
     */
    private ConcurrentHashMap<String, KooAdsTrackedProvider> providers = new ConcurrentHashMap<>();
    /**
     * Global counts are not written to the save file, so each run starts them at zero.
     */
    private int interstitialViewCount;
    private int videoViewCount;

    /**
     * Guarded by the instance lock through the synchronized save and onSaveFinished.
     */
    private boolean isSaving;
    private boolean hasPendingSave;

    /**
     * A negative value means no global limit; the constructor sets both to -1.
     */
    private int interstitialViewLimit;
    private int videoViewLimit;

    public KooAdsProviderViewLimitTracker() {
        super();
        this.setGlobalViewLimit(-1, KooAdType.KooAdTypeAny);
    }

    private long daysBetween(Date startDate, Date endDate) {
        return KaTimeStampManager.daysBetweenDate (startDate, endDate);
    }

    /**
     * Zeroes every provider's counts and the global counts but keeps all limits; it does not save
     * itself, so load saves right after calling it.
     */
    private void resetViewCounts () {
        trackedDate = new Date ();

        Set<String> identifiers = providers.keySet();
        for (String identifier : identifiers) {
            KooAdsTrackedProvider provider = this.getOrCreateProvider(identifier);
            provider.setViewCount(0, KooAdType.KooAdTypeAny);

        }
        this.interstitialViewCount = 0;
        this.videoViewCount = 0;
    }

    /**
     * Runs on the save thread after every attempt, even a failed one, and replays one queued save,
     * so any number of requests made during a write collapse into a single extra write.
     */
    private synchronized void onSaveFinished () {
        this.isSaving = false;

        if (this.hasPendingSave) {
            this.hasPendingSave = false;
            this.save();
        }
    }

    /**
     * Only called from save while it holds the lock, so isSaving is already true before a
     * concurrent save can check it.
     */
    private void saveInBackground () {

        this.isSaving = true;

        Thread th = new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject jsonData = new JSONObject();

                    if (trackedDate == null) {
                        trackedDate = new Date();
                    }

                    jsonData.put("trackedDate", trackedDate.getTime());
                    // The copy fixes the key set while other threads add providers; counts are
                    // still read live through mapValue.
                    ConcurrentHashMap<String, KooAdsTrackedProvider> providersCopy = new ConcurrentHashMap<>(providers);

                    HashMap providerMaps = new HashMap();

                    for (String identifier : providersCopy.keySet()) {
                        HashMap providerMap = getOrCreateProvider(identifier).mapValue();
                        providerMaps.put(identifier, providerMap);
                    }
                    jsonData.put("providerMaps", providerMaps);

                    String data;
                    synchronized(jsonData){
                        data = jsonData.toString();
                    }

                    SaveFileHelper.save(context, "trackedprovider.sav", data, null, true);
                } catch (Exception e) {
                    com.alvolor.sharedlibs.utils.Log.printStackTrace(e);
                }

                // Sits outside the try so isSaving is cleared even after an exception; otherwise
                // every later save would only queue.
                onSaveFinished();
            }
        });
        th.start();
    }

    /**
     * New providers start at count 0 and limit -1, meaning unlimited, for both interstitial and
     * video.
     */
    private KooAdsTrackedProvider getOrCreateProvider(String identifier) {

        KooAdsTrackedProvider provider = providers.get(identifier);
        if (provider == null) {
            provider = new KooAdsTrackedProvider();
            provider.identifier = identifier;
            provider.setViewCount(0, KooAdType.KooAdTypeInterstitial);
            provider.setViewLimit(-1, KooAdType.KooAdTypeInterstitial);

            provider.setViewCount(0, KooAdType.KooAdTypeVideo);
            provider.setViewLimit(-1, KooAdType.KooAdTypeVideo);

            providers.put(identifier, provider);
        }

        return provider;
    }


    //public
    @Override
    public boolean hasAdProviderReachedViewLimit(String identifier, KooAdType adType) {

        // True if either the provider's own limit or the global limit for the type is met.
        return this.hasProviderReachedViewLimit (identifier, adType) || this.hasReachedGlobalLimitForType(adType);
    }

    /**
     * A zero limit lets only the untouched 0/0 case through: count 1 with limit 0 returns true.
     * For KooAdTypeAny, count and limit are sums, so limits -1 and 3 give a limit of 2.
     */
    public boolean hasProviderReachedViewLimit (String identifier, KooAdType adType) {

        KooAdsTrackedProvider provider = this.getOrCreateProvider(identifier);

        int viewCount = provider.viewCountForType(adType);
        int viewLimit = provider.viewLimitForType(adType);

        // By default, if it has never been tracked, we want to show ads
        if (viewCount == 0 && viewLimit == 0) {
            return false;
        }

        // if view limit is -1, its infinity, so it can be shown
        if (viewLimit < 0) {
            return false;
        }


        return viewCount >= viewLimit;
    }

    /**
     * KooAdTypeAny is true when the limit of either concrete type is reached.
     */
    public boolean hasReachedGlobalLimitForType (KooAdType adType) {

        switch (adType) {
            case KooAdTypeInterstitial: {

                if (this.interstitialViewLimit < 0) {
                    return false;
                }

                return this.interstitialViewCount >= this.interstitialViewLimit;
            }

            case KooAdTypeVideo: {

                if (this.videoViewLimit < 0) {
                    return false;
                }

                return this.videoViewCount >= this.videoViewLimit;
            }

            case KooAdTypeAny: {
                return this.hasReachedGlobalLimitForType(KooAdType.KooAdTypeInterstitial) || this.hasReachedGlobalLimitForType(KooAdType.KooAdTypeVideo);
            }

            default: {
                return false;
            }

        }
    }

    /**
     * With KooAdTypeAny, the summed count plus one is written to both types, e.g. 2 and 3 both
     * become 6, and no global counter changes.
     */
    public void incrementViewCountForProvider (String identifier, KooAdType adType) {

        KooAdsTrackedProvider provider = this.getOrCreateProvider(identifier);
        int viewCount = provider.viewCountForType(adType);

        provider.setViewCount(viewCount + 1, adType);

        switch (adType) {
            case KooAdTypeInterstitial: {
                this.interstitialViewCount++;
                break;
            }

            case KooAdTypeVideo: {
                this.videoViewCount++;
                break;
            }
        }

        this.save();
    }



    /**
     * Expects providerMaps as a string holding a JSON object keyed by identifier, whose viewCounts
     * and viewLimits objects are keyed by KooAdType constant names. An error is logged and ends
     * the load, keeping providers already added and skipping the day check.
     */
    public void load () {
        String loadedData = SaveFileHelper.loadDataAsString(context, "trackedprovider.sav");

        if (loadedData == null) {
            return;
        }

        try {
            JSONObject jsonData = new JSONObject(loadedData);
            long timestampAsLong = (long) jsonData.get(KooAdsProviderViewLimitTracker.TRACKEDDATE);
            trackedDate = new Date(timestampAsLong);

            JSONObject providerMaps = new JSONObject(jsonData.getString(KooAdsProviderViewLimitTracker.PROVIDERMAPS));

            Iterator<String> mapsIterator = providerMaps.keys();
            while (mapsIterator.hasNext()) {
                String key = mapsIterator.next();
                JSONObject providerMap = (JSONObject) providerMaps.get(key);

                HashMap<String, Object> map = new HashMap<>();
                map.put(KooAdsTrackedProvider.IDENTIFIER, providerMap.getString(KooAdsTrackedProvider.IDENTIFIER));

                JSONObject viewCountsObj = (JSONObject) providerMap.get(KooAdsTrackedProvider.VIEW_COUNTS);
                HashMap<KooAdType,Integer> viewCounts = new HashMap<>();
                viewCounts.put(KooAdType.KooAdTypeVideo, viewCountsObj.getInt(KooAdType.KooAdTypeVideo.name()));
                viewCounts.put(KooAdType.KooAdTypeInterstitial, viewCountsObj.getInt(KooAdType.KooAdTypeInterstitial.name()));

                map.put(KooAdsTrackedProvider.VIEW_COUNTS, viewCounts);

                JSONObject viewLimitsObj = (JSONObject) providerMap.get(KooAdsTrackedProvider.VIEW_LIMITS);
                HashMap<KooAdType,Integer> viewLimits = new HashMap<>();
                viewLimits.put(KooAdType.KooAdTypeVideo, viewLimitsObj.getInt(KooAdType.KooAdTypeVideo.name()));
                viewLimits.put(KooAdType.KooAdTypeInterstitial, viewLimitsObj.getInt(KooAdType.KooAdTypeInterstitial.name()));

                map.put(KooAdsTrackedProvider.VIEW_LIMITS, viewLimits);

                KooAdsTrackedProvider provider = new KooAdsTrackedProvider();
                provider.updateData(map);

                providers.put(key, provider);

            }

            // The reset also moves trackedDate to now, so the next write stores the new period.
            long daysPast = this.daysBetween (trackedDate, new Date ());
            if (daysPast > 0) {
                this.resetViewCounts();
                this.save();
            }

        } catch (Exception e) {
            com.alvolor.sharedlibs.utils.Log.printStackTrace(e);
        }
    }

    /**
     * A request made with no context, or during a write, only sets hasPendingSave, which is
     * consumed only when a later write finishes.
     */
    public synchronized void save() {

        if (this.isSaving || (this.context == null) ) {
            this.hasPendingSave = true;
            return;
        }

        this.saveInBackground();
    }

    /**
     * Only the first call loads; isLoaded is set even if there was no file or parsing failed, so
     * load is never retried.
     */
    public void setContext(Context context) {
        this.context = context;

        if (!this.isLoaded) {
            this.load();
            this.isLoaded = true;
        }
    }

    /**
     * KooAdTypeAny sets both limits; global limits are not saved.
     */
    public void setGlobalViewLimit (int viewLimit, KooAdType adType) {

        switch (adType) {
            case KooAdTypeInterstitial: {
                this.interstitialViewLimit = viewLimit;
                break;
            }

            case KooAdTypeVideo: {
                this.videoViewLimit = viewLimit;
                break;
            }

            case KooAdTypeAny: {
                this.interstitialViewLimit = viewLimit;
                this.videoViewLimit = viewLimit;
                break;
            }
        }
    }


    /**
     * Changes only the provider's count, not the global counts.
     */
    public void setViewCount(int viewCount, String identifier, KooAdType adType) {

        KooAdsTrackedProvider provider = this.getOrCreateProvider(identifier);
        provider.setViewCount(viewCount, adType);

        this.save();
    }

    /**
     * Setting 3 with KooAdTypeAny gives an Any check a summed limit of 6.
     */
    public void setViewLimit(int viewLimit, String identifier, KooAdType adType) {

        KooAdsTrackedProvider provider = this.getOrCreateProvider(identifier);
        provider.setViewLimit(viewLimit, adType);

        this.save();
    }

    /**
     * These are the keys load reads; saveInBackground writes the same literals, so the two must
     * stay in step.
     */
    final static String TRACKEDDATE = "trackedDate";
    final static String PROVIDERMAPS = "providerMaps";
}
