package com.alvolor.sharedlibs.kooAds.core;

/**
 * Marks a provider as a bidder rather than a waterfall provider. Bidders are preloaded on their own
 * and compete on event value when the manager picks a provider.
 */
public interface KooAdsBidderInterface {
}
