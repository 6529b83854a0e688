package com.alvolor.sharedlibs.kooAds.core;

/**
 * The kind of ad a provider serves. KooAdTypeAny stands for every type in lookups and is never a
 * provider's own type; KooAdTypeUnset is the type of a provider no subclass has given one.
 */
public enum KooAdType {
    KooAdTypeUnset,
    KooAdTypeBanner,
    KooAdTypeInterstitial,
    KooAdTypeVideo,
    KooAdTypeOfferwall,
    KooAdTypeAny
}
