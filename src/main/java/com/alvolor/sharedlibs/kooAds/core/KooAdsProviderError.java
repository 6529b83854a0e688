package com.alvolor.sharedlibs.kooAds.core;

/**
 * Why a provider could not present its ad, as passed to the didFailToPresent callbacks.
 */
public enum KooAdsProviderError {
    KooAdsProviderErrorUnset,
    KooAdsProviderErrorInternal,
    KooAdsProviderErrorNotReadyToPresent,
    KooAdsProviderErrorSkipped
}
