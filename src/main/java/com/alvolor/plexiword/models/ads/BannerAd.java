/*
 * Holds one banner ad's provider, source string and recently-fetched flag. Instances come only
 * from the static bannerAd factory, which sets the flag after construction. The source is kept
 * non-null by mapping null to an empty string.
 */
package com.alvolor.plexiword.models.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;

public class BannerAd {
    @NonNull
    private final KooAdsProvider provider;
    @NonNull
    private String bannerAdSource;
    private boolean recentlyFetched;

    /**
     * Private, so callers must go through bannerAd; the source starts as an empty string and the
     * flag as false.
     */
    private BannerAd(@NonNull KooAdsProvider adProvider) {
        provider = adProvider;
        bannerAdSource = "";
    }

    @NonNull
    public static BannerAd bannerAd(@NonNull KooAdsProvider adProvider, boolean recentlyFetched) {
        BannerAd bannerAd = new BannerAd(adProvider);
        bannerAd.setRecentlyFetched(recentlyFetched);
        return bannerAd;
    }

    public void setBannerAdSource(@Nullable String adSource) {
        if (adSource == null) {
            bannerAdSource = "";
        } else {
            bannerAdSource = adSource;
        }
    }

    @NonNull
    public String getBannerAdSource() {
        return bannerAdSource;
    }

    @NonNull
    public KooAdsProvider getProvider() {
        return provider;
    }

    public boolean isRecentlyFetched() {
        return recentlyFetched;
    }

    public void setRecentlyFetched(boolean recentlyFetched) {
        this.recentlyFetched = recentlyFetched;
    }
}
