/*
 * Checks KooAdsTrackedProvider's view counts and limits for each ad type, and that mapValue
 * followed by updateData carries the counts over to a new instance.
 */
package com.alvolor.sharedlibs.kooAds.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KooAdsTrackedProviderTest {

    @Test
    public void anyTypeSetsInterstitialAndVideoAndReadsTheirSum() {
        KooAdsTrackedProvider provider = new KooAdsTrackedProvider();
        // A new provider reports a count of -1, not 0, and a limit of 0 for a type never set.
        assertEquals(-1, provider.viewCountForType(KooAdType.KooAdTypeVideo));
        assertEquals(0, provider.viewLimitForType(KooAdType.KooAdTypeVideo));

        // Setting the limit for KooAdTypeAny sets it on video too, so video reads 3 and Any reads
        // the sum of the two types, 6.
        provider.setViewLimit(3, KooAdType.KooAdTypeAny);
        provider.setViewCount(1, KooAdType.KooAdTypeInterstitial);
        provider.setViewCount(2, KooAdType.KooAdTypeVideo);
        assertEquals(3, provider.viewLimitForType(KooAdType.KooAdTypeVideo));
        assertEquals(6, provider.viewLimitForType(KooAdType.KooAdTypeAny));
        // The Any count is also a sum: 1 interstitial plus 2 video gives 3.
        assertEquals(3, provider.viewCountForType(KooAdType.KooAdTypeAny));

        KooAdsTrackedProvider reloaded = new KooAdsTrackedProvider();
        // The map from mapValue restores the counts in a fresh provider through updateData.
        reloaded.updateData(provider.mapValue());
        assertEquals(2, reloaded.viewCountForType(KooAdType.KooAdTypeVideo));
    }
}
