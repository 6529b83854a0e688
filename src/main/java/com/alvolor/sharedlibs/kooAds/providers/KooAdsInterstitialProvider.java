/*
 * Base for interstitial ad providers that adds nothing to the shared provider except pinning the
 * reported ad type to interstitial, which subclasses cannot change.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.kooAds.core.KooAdType;

public abstract class KooAdsInterstitialProvider extends KooAdsBaseProvider {

    public KooAdsInterstitialProvider()
    {
        super();
    }

    @NonNull
    @Override
    public final KooAdType kooAdType() {
        return KooAdType.KooAdTypeInterstitial;
    }
}
