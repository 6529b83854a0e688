package com.alvolor.sharedlibs.kooAds.core;

/**
 * Tells the ads manager whether a provider may still be shown for an ad type.
 */
public interface KooAdsViewLimitDataSource {

    boolean hasAdProviderReachedViewLimit(String identifier, KooAdType adType);
}
