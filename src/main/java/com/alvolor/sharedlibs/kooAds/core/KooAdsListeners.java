/*
 * Declares callback contracts only, with no behaviour. Each nested interface follows one ad type
 * through its events, and every callback names the provider that raised it, so one listener can
 * tell several sources apart. Information maps may be null in every callback except
 * didFailToLoadAd, and each failure callback other than that one carries a KooAdsProviderError.
 * Reward amounts come as a double for interstitials and offerwalls, while the video listener is
 * told only that a reward was earned.
 */
package com.alvolor.sharedlibs.kooAds.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * The listeners an ads manager forwards its providers' events to, one per ad type, plus a general
 * one that hears every type.
 */
public interface KooAdsListeners {

    interface KooAdsBannerListener {

        /**
         * Only the banner listener has will-stage callbacks, here and before dismissal; the other
         * listeners have none.
         */
        void willPresetBannerAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didAttemptToPresentBannerAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        /**
         * A banner counts as presented once it has loaded into its holder.
         */
        void didReceiveBannerAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        /**
         * Carries the error alone, with no information map, unlike every other type's failure
         * callback.
         */
        void didFailToReceiveBannerAdWithError(@NonNull KooAdsProvider provider, @NonNull KooAdsProviderError error);

        void willDismissBannerAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didDismissBannerAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);
    }

    interface KooAdsInterstitialListener {

        void didAttemptToPresentInterstitialAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didPresentInterstitialAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didFailToPresentInterstitialAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information, @NonNull KooAdsProviderError error);

        /**
         * The provider could not load; the information holds the origin to retry elsewhere.
         */
        void didFailToLoadAd(@NonNull KooAdsProvider provider, @NonNull HashMap<String, String> information);

        /**
         * Carries the reward amount as a double; the video listener's reward callback has no
         * amount parameter.
         */
        void didGiveRewardWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information, double reward);

        void didDismissInterstitialAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);
    }

    interface KooAdsVideoAdListenerOptional {

        /**
         * Apart from the general listener, this is the only callback in these listeners named for
         * a preload.
         */
        void didPreloadVideoAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didAttemptToPresentVideoAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didPresentVideoAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        /**
         * The video listener has no load-failure callback, unlike the interstitial listener's
         * didFailToLoadAd.
         */
        void didFailToPresentVideoAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information, @NonNull KooAdsProviderError error);

        /**
         * The user watched enough of the video to earn its reward.
         */
        void didRewardWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didDismissVideoAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        /**
         * Mirrors the provider listener's showNextAdExcluding: the provider passed is the one to
         * leave out when another ad of its type is sought.
         */
        void showNextAdExcluding(@NonNull KooAdsProvider excludeProvider, @Nullable HashMap<String, String> information);
    }

    interface KooAdsOfferwallListener {

        void onOfferwallAvailable(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        /**
         * Offerwalls report availability through onOfferwallAvailable instead of a preload
         * callback, and have no load-failure callback.
         */
        void didAttemptToPresentOfferwallWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didPresentOfferwallWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didFailToPresentOfferwallWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information, @NonNull KooAdsProviderError error);

        /**
         * Completion carries the reward amount, like the interstitial's
         * didGiveRewardWithInformation.
         */
        void didCompleteOfferwallWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information, double reward);

        void didDismissOfferwallWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);
    }

    /**
     * Hears every provider's events whatever its type.
     */
    interface KooAdsListenerOptional {

        /**
         * Declares no reward, load-failure or next-ad callback; those appear only in the per-type
         * listeners.
         */
        void didPreloadAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didAttemptToPresentAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didPresentAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);

        void didFailToPresentAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information, @NonNull KooAdsProviderError error);

        void didDismissAdWithInformation(@NonNull KooAdsProvider provider, @Nullable HashMap<String, String> information);
    }
}
