/*
 * Base for video ad providers that only fixes the reported ad type to video, final so subclasses
 * keep it.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.kooAds.core.KooAdType;

public abstract class KooAdsVideoProvider extends KooAdsBaseProvider{

    public KooAdsVideoProvider()
    {
        super();
    }

    @NonNull
    @Override
    public final KooAdType kooAdType() {
        return KooAdType.KooAdTypeVideo;
    }
}
