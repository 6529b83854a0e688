/*
 * Exercises AdLovinMaxRewardedVideoProvider under Robolectric, with Recorder turning each provider
 * callback into a word so that call order can be checked as a list. setUp initializes the AppLovin
 * SDK with the application, builds a real activity for the provider, attaches the recorder and
 * sets the ad unit. The tests cover three paths. One loads and shows an ad, then closes it by
 * clicking the first button found in its dialog. Another presents with nothing loaded. A third
 * calls the SDK callbacks directly in an order without the reward callback. Repeated load failures
 * then check the retry delay.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProviderError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdLovinMaxRewardedVideoProviderTest {

    /** Records what the provider reports, in order. */
    private static class Recorder implements KooAdsProvider.KooAdsProviderListenerOptional {
        final List<String> events = new ArrayList<>();

        @Override public void didPreloadAdWithInformation(@NonNull KooAdsProvider p, @Nullable HashMap<String, String> i) { events.add("preloaded"); }
        @Override public void didFailToPreloadAdWithInformation(@NonNull KooAdsProvider p, @Nullable String e) { events.add("preloadFailed"); }
        @Override public void didDestroyPreloadAdWithInformation(@NonNull KooAdsProvider p) { events.add("destroyed"); }
        @Override public void didAttemptToPresentAdWithInformation(@NonNull KooAdsProvider p, @Nullable HashMap<String, String> i) { events.add("attempted"); }
        @Override public void didPresentAdWithInformation(@NonNull KooAdsProvider p, @Nullable HashMap<String, String> i) { events.add("presented"); }
        @Override public void didFailToPresentAdWithInformation(@NonNull KooAdsProvider p, @Nullable HashMap<String, String> i, @NonNull KooAdsProviderError e) { events.add("presentFailed"); }
        @Override public void didGiveRewardWithInformation(@NonNull KooAdsProvider p, @Nullable HashMap<String, String> i, double r) { events.add("rewarded"); }
        @Override public void didDismissAdWithInformation(@NonNull KooAdsProvider p, @Nullable HashMap<String, String> i) { events.add("dismissed"); }
        @Override public void showNextAdExcluding(@NonNull KooAdsProvider p, @Nullable HashMap<String, String> i) { events.add("next"); }
    }

    private final Recorder recorder = new Recorder();
    private AdLovinMaxRewardedVideoProvider provider;

    @Before
    public void setUp() {
        // the app hands the SDK its context first; the SDK then follows the app's screens
        com.applovin.sdk.AppLovinSdk.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // setup takes the activity through create, start and resume, so the provider is handed a
        // resumed screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        provider = new AdLovinMaxRewardedVideoProvider();
        provider.initializeAdProvider(activity);
        provider.setListener(recorder);
        // The ad unit id; the retry test passes this same string to onAdLoadFailed.
        provider.setConfigurationValue1("test-rewarded-unit");
    }

    private static Button findButton(View view) {
        // Searches the view tree depth-first for the first Button. It returns null when there is
        // none, which would make the click in the test throw.
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button b = findButton(group.getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void theRewardComesWhenTheWatchedAdCloses() {
        provider.requestAd();
        // The load completes through posted work, so the main looper is idled before readiness is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(provider.isReadyToPresentAd());

        provider.presentAd();
        // The ad is shown as a Dialog, and the latest dialog Robolectric tracked is the one
        // presentAd opened.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Presenting reports an attempt and then the presentation, with no reward yet.
        assertEquals(List.of("preloaded", "attempted", "presented"), recorder.events);

        // Clicking the dialog's button closes the ad. After idling, the reward is reported before
        // the dismissal, and the ad is no longer ready.
        findButton(ad.getWindow().getDecorView()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("preloaded", "attempted", "presented", "rewarded", "dismissed"), recorder.events);
        assertFalse(provider.isReadyToPresentAd());
    }

    @Test
    public void presentingBeforeAnyAdLoadedReportsAFailure() {
        provider.presentAd();
        // With no ad loaded the attempt is still reported, followed by presentFailed rather than
        // presented.
        assertEquals(List.of("attempted", "presentFailed"), recorder.events);
    }

    @Test
    public void noRewardWithoutTheRewardedCallback() {
        // Calling the callbacks by hand with null ads: displayed gives presented and hidden gives
        // dismissed, while a completed video alone gives no reward.
        provider.onAdDisplayed(null);
        provider.onRewardedVideoCompleted(null);
        provider.onAdHidden(null);
        assertEquals(List.of("presented", "dismissed"), recorder.events);
    }

    @Test
    public void retriesBackOffExponentiallyUpToAMinute() {
        // The delay starts at 1000 ms and doubles on each failed load, so two failures give 4000
        // ms.
        assertEquals(1000.0, provider.getNoFillRetryDelay(), 0);
        provider.onAdLoadFailed("test-rewarded-unit", new com.applovin.mediation.MaxError("no fill"));
        provider.onAdLoadFailed("test-rewarded-unit", new com.applovin.mediation.MaxError("no fill"));
        assertEquals(4000.0, provider.getNoFillRetryDelay(), 0);
        for (int i = 0; i < 5; i++) {
            provider.onAdLoadFailed("test-rewarded-unit", new com.applovin.mediation.MaxError("no fill"));
        }
        // Five more doublings would reach 128000 ms, but the delay is capped at 60000 ms.
        assertEquals(60000.0, provider.getNoFillRetryDelay(), 0);
    }
}
