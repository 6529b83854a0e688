/*
 * Holds one provider's view counts and view limits per ad type. Writes with KooAdTypeAny set both
 * interstitial and video, and reads with it return their sum. mapValue and updateData convert this
 * state to and from a plain map used for saving and loading.
 */
package com.alvolor.sharedlibs.kooAds.core;

import java.util.HashMap;

public class KooAdsTrackedProvider {

    /**
     * These are also the keys the tracker's load reads back from the saved JSON.
     */
    public static final String IDENTIFIER = "identifier";
    public static final String VIEW_COUNTS = "viewCounts";
    public static final String VIEW_LIMITS = "viewLimits";

    public String identifier;
    private HashMap<KooAdType, Integer> viewCounts = new HashMap<>();
    private HashMap<KooAdType, Integer> viewLimits = new HashMap<>();

    /**
     * Returns the live count and limit maps, not copies.
     */
    public HashMap mapValue() {

        HashMap contents = new HashMap();
        contents.put(KooAdsTrackedProvider.IDENTIFIER, this.identifier);
        contents.put(KooAdsTrackedProvider.VIEW_COUNTS, viewCounts);
        contents.put(KooAdsTrackedProvider.VIEW_LIMITS, viewLimits);

        return contents;
    }

    public void setViewCount(int viewCount, KooAdType adType) {

        if (adType == KooAdType.KooAdTypeAny) {
            viewCounts.put(KooAdType.KooAdTypeInterstitial, viewCount);
            viewCounts.put(KooAdType.KooAdTypeVideo, viewCount);
        } else {
            viewCounts.put(adType, viewCount);
        }
    }

    public void setViewLimit(int viewLimit, KooAdType adType) {

        if (adType == KooAdType.KooAdTypeAny) {
            viewLimits.put(KooAdType.KooAdTypeInterstitial, viewLimit);
            viewLimits.put(KooAdType.KooAdTypeVideo, viewLimit);
        } else {
            viewLimits.put(adType, viewLimit);
        }
    }


    /**
     * Copies both inner maps; a missing entry makes the HashMap copy constructor throw
     * NullPointerException.
     */
    public void updateData(HashMap data) {
        this.identifier = (String) data.get(KooAdsTrackedProvider.IDENTIFIER);
        this.viewCounts = new HashMap((HashMap) data.get(KooAdsTrackedProvider.VIEW_COUNTS));
        this.viewLimits = new HashMap((HashMap)data.get(KooAdsTrackedProvider.VIEW_LIMITS));
    }

    //public access
    public int viewCountForType(KooAdType adType) {
        // An unset type reads as -1, so an unset interstitial count plus a video count of 3 sums
        // to 2.
        if ( adType == KooAdType.KooAdTypeAny) {
            return this.viewCountForType(KooAdType.KooAdTypeInterstitial) + this.viewCountForType(KooAdType.KooAdTypeVideo);
        }

        return (this.viewCounts.get(adType) != null) ? this.viewCounts.get(adType) : -1;
    }

    /**
     * An unset type reads as 0; limits -1 and -1 sum to -2, which the tracker treats as unlimited.
     */
    public int viewLimitForType(KooAdType adType) {
        if ( adType == KooAdType.KooAdTypeAny) {
            return this.viewLimitForType(KooAdType.KooAdTypeInterstitial) + this.viewLimitForType(KooAdType.KooAdTypeVideo);
        }

        return (this.viewLimits.get(adType) != null) ? this.viewLimits.get(adType) : 0;
    }

}
