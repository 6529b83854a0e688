/*
 * Runs a single banner ad slot: it picks a provider, fetches and presents its ad, then schedules a
 * refresh that starts the next fetch. showBannerAd(Activity, holder) stores the host and starts
 * the chain in fetchBannerAdFromNextProvider, which weighs the first active bidder against the
 * head of the priority-sorted waterfall. Replies come back through
 * didReceiveBannerAdWithInformation or didFailToReceiveBannerAdWithError; a failure drops that
 * waterfall entry and tries the next, or waits out a no-provider delay. All state lives in one
 * shared instance, with three main-looper handlers for the fetch timeout, the refresh and the
 * no-provider wait. App pause and resume events switch refreshActive, the flag every fetch checks
 * first.
 */
package com.alvolor.plexiword.managers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.fragments.BannerAdsHolderFragment;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.ScreenSizeHelper;
import com.alvolor.plexiword.models.ads.BannerAd;
import com.alvolor.sharedlibs.kooAds.core.KooAdType;
import com.alvolor.sharedlibs.kooAds.core.KooAdsBidderInterface;
import com.alvolor.sharedlibs.kooAds.core.KooAdsListeners;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProvider;
import com.alvolor.sharedlibs.kooAds.core.KooAdsProviderError;
import com.alvolor.sharedlibs.kooAds.providers.KooAdsBannerProvider;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdManager implements KooAdsListeners.KooAdsBannerListener, EventListener {
    /**
     * Created eagerly; sharedInstance only builds a new one if this is ever null, so static and
     * instance methods share the same state.
     */
    private static BannerAdManager instance = new BannerAdManager();
    /**
     * Set by updateConfig: the minimum solved-puzzle count for shouldShowBannerAd; the three
     * fields below are in seconds and are multiplied by 1000 when posted.
     */
    private int requiredLevelCompleted;
    private int noProviderTimeout;
    private int noCallbackTimeout;
    private int refreshInterval;
    private boolean showingIAPStore;
    /**
     * A received provider parked because the listener could not show a banner yet;
     * showPendingBannerAd presents it later.
     */
    @Nullable
    private KooAdsBannerProvider pendingProvider;
    /**
     * Stops showBannerAd(Activity, ...) from starting a second chain. It stays true after a
     * successful load, while the refresh cycle owns fetching, and is cleared only when that chain
     * stops or is torn down.
     */
    private boolean fetchInProgress;
    private boolean bannerAdsEnabled;
    /**
     * Checked at the start of every fetch; false makes the chain end at its next step.
     */
    private boolean refreshActive;
    /**
     * Reported by haveActiveBanner.
     */
    private boolean bannerActive;
    private boolean noProviderWaiting;
    /**
     * Weak so the manager does not keep the screen alive; each use checks both the reference and
     * its referent for null.
     */
    private WeakReference<BannerAdManagerListener> listener;
    /**
     * The provider whose ad is currently shown, as opposed to currentProvider, which has a fetch
     * outstanding.
     */
    private KooAdsBannerProvider bannerProvider;
    private KooAdsBannerProvider currentProvider;
    /**
     * Sorted by ascending priority; index 0 is tried next, failed providers are removed, and
     * reloadWaterfallProviders restores the full list.
     */
    private ArrayList<KooAdsProvider> waterfallProviders;
    /**
     * All three handlers use the main looper, so the timeout, refresh and retry runnables run on
     * the UI thread.
     */
    private Handler fetchTimeoutHandler = new Handler(Looper.getMainLooper());
    private Runnable fetchTimeoutRunnable;
    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    private Runnable refreshRunnable;
    private Handler noProviderHandler = new Handler(Looper.getMainLooper());
    private Runnable noProviderRunnable;

    private Activity activity;
    private BannerAdsHolderFragment holderFragment;
    private boolean backgroundRequestEnabled;
    private boolean backgroundDestroyEnabled;

    /**
     * Orders providers by ascending priority number: priorities 3, 1, 2 sort to 1, 2, 3, so the
     * provider with priority 1 is fetched first.
     */
    private static class PriorityComparator implements Comparator<KooAdsProvider> {
        @Override
        public int compare(KooAdsProvider arg0, KooAdsProvider arg1) {
            return Integer.compare(arg0.getPriority(), arg1.getPriority());
        }
    }

    /**
     * isBannerRequestAvailable gates fetching and refreshing, while isBannerShowAvailable gates
     * only putting a received ad on screen.
     */
    public interface BannerAdManagerListener {
        boolean isBannerRequestAvailable();

        void didPresentBannerAd(@NonNull BannerAd bannerAd);

        void didFailToPresentBannerAd(@NonNull BannerAd bannerAd);

        boolean isBannerShowAvailable();
    }

    /**
     * Presentation and dismissal callbacks are ignored; only the receive and fail callbacks drive
     * this manager's state.
     */
    @Override
    public void willPresetBannerAdWithInformation(KooAdsProvider provider, HashMap<String, String> information) {
    }

    @Override
    public void didAttemptToPresentBannerAdWithInformation(KooAdsProvider provider, HashMap<String, String> information) {
    }

    @Override
    public void willDismissBannerAdWithInformation(KooAdsProvider provider, HashMap<String, String> information) {
    }

    @Override
    public void didDismissBannerAdWithInformation(KooAdsProvider provider, HashMap<String, String> information) {
    }

    /**
     * Registers for provider callbacks, sets the enabled flag from the feature flag and ad-free
     * status, and listens for app events. Timeouts come from updateConfig; until it runs they keep
     * Java's default of 0.
     */
    public static void initialize() {
        Log.d("BannerAdManager", "initialize()");
        GameHandler.getInstance().getKooAdsManager().setBannerListener(sharedInstance());
        setEnabled(isBannerAdsEnabled());
        sharedInstance().registerEventListeners();
        instance.refreshActive = true;

        instance.reloadWaterfallProviders();
    }

    /**
     * Replaces the list outright, which also brings back providers removed after failures.
     */
    private void reloadWaterfallProviders() {
        ArrayList<KooAdsProvider> waterfallProviders = GameHandler.getInstance().getKooAdsManager().getActiveWaterfallProvidersOfType(KooAdType.KooAdTypeBanner);
        Collections.sort(waterfallProviders, new PriorityComparator());
        instance.waterfallProviders = waterfallProviders;
    }

    /**
     * Any IAP purchase counts as ad-free, not only a no-ads purchase.
     */
    private static boolean isUserAdFree() {
        return GameHandler.getInstance().getUser().hasBoughtIAP() || GameHandler.getInstance().getUser().hasNoAds();
    }

    /**
     * Stores the activity first because presentBannerProvider later restarts the chain with
     * bam.activity.
     */
    private static void startFetchingAds(Activity activity) {
        Log.d("BannerAdManager", "startFetchingAds(Activity)");
        BannerAdManager bam = sharedInstance();
        bam.activity = activity;
        bam.fetchBannerAdFromNextProvider();
    }

    /**
     * Picks at most one provider per call and either auto-advances a bidder or starts a timed
     * waterfall fetch.
     */
    private void fetchBannerAdFromNextProvider() {
        Log.d("BannerAdManager", "fetchBannerAdFromNextProvider()");
        if (!refreshActive) {
            fetchInProgress = false;
            return;
        }

        KooAdsBannerProvider bidderBannerProvider = getActiveBidderBannerProvider();
        KooAdsBannerProvider waterfallBannerProvider = null;
        // When the list is empty it is refilled, but only the bidder can be used this round; the
        // refilled list is read on the next call.
        if (waterfallProviders == null || waterfallProviders.isEmpty()) {
            reloadWaterfallProviders();
        } else {
            waterfallBannerProvider = (KooAdsBannerProvider) waterfallProviders.get(0);
        }

        final KooAdsBannerProvider bannerProvider;
        if (bidderBannerProvider != null && waterfallBannerProvider != null) {
            // Higher event value wins and a tie goes to the bidder: bidder 5 against waterfall 4
            // picks the bidder, and 4 against 4 does too.
            bannerProvider = bidderBannerProvider.getEventValue() >= waterfallBannerProvider.getEventValue() ? bidderBannerProvider : waterfallBannerProvider;
        } else if (bidderBannerProvider != null) {
            bannerProvider = bidderBannerProvider;
        } else if (waterfallBannerProvider != null) {
            bannerProvider = waterfallBannerProvider;
        } else {
            // No bidder and no waterfall entry: nothing is fetched and no timeout is posted.
            return;
        }

        fetchInProgress = true;
        currentProvider = bannerProvider;
        bannerProvider.setBannerAdsHolderFragment(holderFragment);
        // A bidder is treated as already holding an ad, so its custom data goes straight into the
        // receive callback on the same call stack, with no timeout.
        if (bannerProvider instanceof KooAdsBidderInterface) {
            // Auto advance.
            didReceiveBannerAdWithInformation(bannerProvider, (HashMap) bannerProvider.getCustomData());
        } else {
            bannerProvider.fetchBannerAd();
            // Captured so a late timeout reports the provider it was started for, not whatever
            // currentProvider holds by then.
            final KooAdsBannerProvider fetchingProvider = bannerProvider;
            fetchTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onFetchTimeout(fetchingProvider);
                }
            };
            // The cast to long before multiplying keeps large configs from overflowing int;
            // noCallbackTimeout 15 gives 15000 ms.
            fetchTimeoutHandler.postDelayed(fetchTimeoutRunnable, 1000 * (long) noCallbackTimeout);
        }
    }

    /**
     * Returns the first active bidder in the ads manager's own order, or null when there is none.
     */
    @Nullable
    private KooAdsBannerProvider getActiveBidderBannerProvider() {
        ArrayList<KooAdsProvider> bidderProviders = GameHandler.getInstance().getKooAdsManager().getActiveBidderProvidersOfType(KooAdType.KooAdTypeBanner);
        return bidderProviders.size() > 0 ? (KooAdsBannerProvider) bidderProviders.get(0) : null;
    }

    /**
     * Checks the feature flag first; an ad-free user also clears bannerActive as a side effect.
     */
    public static boolean isBannerAdsEnabled() {
        boolean flag = GameHandler.getInstance().getFeatureManager().isFeatureEnabled("bannerAdsEnabled");
        if (!flag) {
            return flag;
        }
        if (isUserAdFree()) {
            BannerAdManager.sharedInstance().bannerActive = false;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Destroys every waterfall provider but leaves the list and any bidder providers as they are.
     */
    public void destroyAds() {
        if (waterfallProviders != null) {
            Iterator iterator = waterfallProviders.iterator();
            while (iterator.hasNext()) ((KooAdsBannerProvider) iterator.next()).destroy();
        }
    }

    /**
     * Full stop: clears the flags and the shown provider (without calling removeAd), destroys
     * waterfall providers, cancels everything queued on all three handlers, and forgets the
     * activity. refreshActive is left unchanged.
     */
    public void destroyAndStopAds() {
        fetchInProgress = false;
        bannerActive = false;
        bannerProvider = null;
        destroyAds();
        if (fetchTimeoutHandler != null) {
            fetchTimeoutHandler.removeCallbacksAndMessages(null);
        }
        refreshHandler.removeCallbacksAndMessages(null);
        noProviderHandler.removeCallbacksAndMessages(null);
        noProviderWaiting = false;
        activity = null;
    }

    private boolean isBackgroundDestroyEnabled() {
        return backgroundDestroyEnabled;
    }

    /**
     * Background requests need banners enabled as well as the feature flag.
     */
    private boolean isBackgroundRequestAllowed() {
        if (!bannerAdsEnabled)
            return false;
        return backgroundRequestEnabled;
    }

    private void startPreloadingBidders() {
        if (isBannerAdsEnabled()) {
            GameHandler.getInstance().getKooAdsManager().startPreloadingBiddersOfType(KooAdType.KooAdTypeBanner);
        }
    }

    /**
     * The provider decides via shouldShowIfAdNotNew whether a reused ad (isNew false) may be shown
     * again. If it refuses, the state is reset and a fresh chain starts from a reloaded waterfall
     * in the stored activity.
     */
    private void presentBannerProvider(@NonNull KooAdsBannerProvider bannerProvider, boolean isNew) {
        BannerAdManager bam = sharedInstance();
        final boolean shouldShow = bannerProvider.shouldShowIfAdNotNew(isNew);
        if (shouldShow) {
            bannerProvider.setBannerAdsHolderFragment(holderFragment);
            bannerProvider.presentAd();
            if (listener != null) {
                BannerAdManagerListener listenerLocal = listener.get();
                if (listenerLocal != null) {
                    listenerLocal.didPresentBannerAd(BannerAd.bannerAd(bannerProvider, isNew));
                }
            }
        } else {
            bam.bannerProvider = null;
            bam.bannerActive = false;
            bam.fetchInProgress = false;
            reloadWaterfallProviders();
            startFetchingAds(bam.activity);
        }
    }

    /**
     * Clears queued refresh posts first, so a direct call from onGameScreenAppearFromWinScreen
     * does not leave a second refresh pending. When requests are refused, fetchInProgress is
     * cleared so the next showBannerAd(Activity) can start over.
     */
    private void onRefreshTimeout() {
        refreshHandler.removeCallbacksAndMessages(null);
        if (listener == null) {
            this.fetchInProgress = false;
            return;
        }

        BannerAdManagerListener listener = this.listener.get();
        if (listener == null || !listener.isBannerRequestAvailable()) {
            this.fetchInProgress = false;
            return;
        }

        reloadWaterfallProviders();
        fetchBannerAdFromNextProvider();
    }

    /**
     * Refreshes the ad manager's banner providers, then re-reads and re-sorts the waterfall from
     * the result.
     */
    public static void refreshProviders() {
        GameHandler.getInstance().getKooAdsManager().refreshAllProviders(KooAdType.KooAdTypeBanner);
        instance.reloadWaterfallProviders();
    }

    public static BannerAdManager sharedInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    /**
     * The checks run in order: listener, ad-free, progress, screen size, then the enabled flag.
     * With requiredLevelCompleted 3, two solved puzzles give 2 + 1 = 3, which passes; one solved
     * gives 2 < 3 and returns false.
     */
    public static boolean shouldShowBannerAd() {
        BannerAdManager bam = sharedInstance();
        if (bam.listener == null || bam.listener.get() == null) {
            return false;
        } else if (isUserAdFree()) {
            bam.bannerActive = false;
            return false;
        } else if (GameHandler.getInstance().getUser().getAllSolvedPuzzles().size() + 1 < bam.requiredLevelCompleted) {
            return false;
        } else if (ScreenSizeHelper.getDensityQualifier().equalsIgnoreCase("small")) {
            return false;
        } else {
            return bam.bannerAdsEnabled;
        }
    }

    /**
     * Attaching and detaching below only move the view; removeBannerAd frees the ad and forgets
     * the provider.
     */
    public static void addBannerAdToParent() {
        KooAdsBannerProvider provider = sharedInstance().bannerProvider;
        if (provider != null) {
            provider.addToParent();
        }
    }

    public static void removeBannerAd() {
        BannerAdManager bam = sharedInstance();
        if (bam.bannerProvider != null) {
            bam.bannerProvider.removeAd();
            bam.bannerProvider = null;
        }
    }

    public static void removeBannerAdFromParent() {
        KooAdsBannerProvider provider = sharedInstance().bannerProvider;
        if (provider != null) {
            provider.removeFromParent();
        }
    }

    /**
     * Does nothing while banners are disabled. Each active bidder gets the new holder so a bidder
     * auto-advanced later presents into it.
     */
    public static void showBannerAd(Activity activity, BannerAdsHolderFragment holderFragment) {
        Log.d("BannerAdManager", "showBannerAd(Activity, BannerAdsHolderFragment)");
        BannerAdManager bam = sharedInstance();
        if (bam.bannerAdsEnabled) {
            // The screen's onResume has already set the activity, so a new holder also counts as
            // a new place for the banner.
            boolean newHost = bam.holderFragment != holderFragment || bam.activity != activity;
            bam.holderFragment = holderFragment;
            bam.refreshActive = true;
            ArrayList<KooAdsProvider> bidderProviders = GameHandler.getInstance().getKooAdsManager().getActiveBidderProvidersOfType(KooAdType.KooAdTypeBanner);

            Log.d("BannerAdManager", "Provider count: " + bidderProviders.size());
            for (KooAdsProvider provider : bidderProviders) {
                Log.d("BannerAdManager", "Processing Bidder: " + provider);
                if (provider instanceof KooAdsBannerProvider) {
                    Log.d("BannerAdManager", "Setting banner holder fragment " + activity + " for " + provider);
                    ((KooAdsBannerProvider) provider).setBannerAdsHolderFragment(holderFragment);
                }
            }

            // If we have a provider add it to the activity
            if (newHost) {
                bam.activity = activity;
                KooAdsBannerProvider bannerProvider = bam.bannerProvider;
                if (bannerProvider != null) {
                    bam.bannerActive = true;
                    // Re-shows the existing ad with isNew false, so the provider may decline and
                    // trigger a fresh fetch instead.
                    bam.presentBannerProvider(bannerProvider, false);
                }
            }
            // A chain already running (including one only waiting on refresh) is not duplicated.
            if (!bam.fetchInProgress) {
                startFetchingAds(activity);
            }
            GameHandler.getInstance().getKooAdsManager().startPreloadingBiddersOfType(KooAdType.KooAdTypeBanner);
        }
    }

    public static boolean haveActiveBanner() {
        return sharedInstance().bannerActive;
    }

    /**
     * Uses the user level, whereas shouldShowBannerAd counts solved puzzles plus one.
     */
    public static boolean isAbleToDisplayBanners() {
        if (isUserAdFree()) {
            return false;
        } else return GameHandler.getInstance().getUserLevel() >= BannerAdManager.sharedInstance().getRequiredLevelCompleted();
    }

    /**
     * Any missing key or wrong type throws, and then all six values fall back together. If
     * bannerAdsRefreshInterval is missing, a level count already read is still replaced by 3.
     */
    public void updateConfig(JSONObject config) {
        try {
            requiredLevelCompleted = config.getInt("bannerAdsLevelCompletedCount");
            refreshInterval = config.getInt("bannerAdsRefreshInterval");
            noProviderTimeout = config.getInt("bannerAdsNoProviderTimeout");
            noCallbackTimeout = config.getInt("bannerAdsNoCallbackTimeout");
            backgroundRequestEnabled = GameHandler.getInstance().getFeatureManager().isFeatureEnabled("bannerBackgroundRequestEnabled");
            backgroundDestroyEnabled = GameHandler.getInstance().getFeatureManager().isFeatureEnabled("bannerBackgroundDestroyEnabled");
        } catch (JSONException exception) {
            requiredLevelCompleted = 3;
            refreshInterval = 30;
            noProviderTimeout = 30;
            noCallbackTimeout = 15;
            backgroundRequestEnabled = false;
            backgroundDestroyEnabled = false;
        }
    }

    private void registerEventListeners() {
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ON_RESUME", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ON_PAUSE", this);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", instance);
    }

    public int getRequiredLevelCompleted() {
        return this.requiredLevelCompleted;
    }

    public void setRequiredLevelCompleted(int requiredLevelCompleted) {
        this.requiredLevelCompleted = requiredLevelCompleted;
    }

    public void setIsShowingIAPStore(boolean isShowingIAPStore) {
        this.showingIAPStore = isShowingIAPStore;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only sets the flag; a running chain continues until something checks it.
     */
    public static void setEnabled(boolean enabled) {
        sharedInstance().bannerAdsEnabled = enabled;
    }

    /**
     * Passing null yields a reference whose get returns null, which every caller treats as no
     * listener.
     */
    public static void setBannerAdManagerListener(BannerAdManagerListener listener) {
        sharedInstance().listener = new WeakReference<>(listener);
    }

    /**
     * Re-enables the chain, keeps bidders preloading during the wait, and with refreshInterval 30
     * fetches again after 30000 ms.
     */
    private void scheduleRefresh() {
        this.refreshActive = true;
        GameHandler.getInstance().getKooAdsManager().startPreloadingBiddersOfType(KooAdType.KooAdTypeBanner);
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                onRefreshTimeout();
            }
        };
        refreshHandler.postDelayed(refreshRunnable, 1000 * (long) refreshInterval);
    }

    /**
     * Removes only the most recent refresh runnable; before any refresh was scheduled, only the
     * flag changes.
     */
    private void cancelRefresh() {
        refreshActive = false;
        if (refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
            GameHandler.getInstance().getKooAdsManager().stopPreloadingBiddersOfType(KooAdType.KooAdTypeBanner);
        }
    }

    /**
     * A timeout goes through the same path as a real failure, reported as an internal error.
     */
    private void onFetchTimeout(KooAdsBannerProvider fetchingProvider) {
        didFailToReceiveBannerAdWithError(fetchingProvider, KooAdsProviderError.KooAdsProviderErrorInternal);
    }

    private void onNoProviderTimeout() {
        noProviderWaiting = false;
        fetchBannerAdFromNextProvider();
    }

    /**
     * Removes every queued fetch timeout on that handler, and clearing currentProvider means a
     * later failure from any provider is no longer filtered.
     */
    @Override
    public void didReceiveBannerAdWithInformation(KooAdsProvider provider, HashMap<String, String> customData) {
        BannerAdManager bam = BannerAdManager.sharedInstance();
        if (bam.fetchTimeoutRunnable != null) {
            bam.fetchTimeoutHandler.removeCallbacksAndMessages(null);
        }
        bam.currentProvider = null;
        showBannerAd((KooAdsBannerProvider) provider);

        if (AppInfo.debuggable()) {
            HashMap<String, Object> hashmap = new HashMap<>();
            hashmap.put("provider", provider);
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.banner.ad.did.received", null, hashmap);
        }
    }

    /**
     * Failures from a provider other than the one being fetched are ignored, and nothing is
     * retried while banners are disabled.
     */
    @Override
    public void didFailToReceiveBannerAdWithError(KooAdsProvider provider, KooAdsProviderError error) {
        BannerAdManager bam = BannerAdManager.sharedInstance();
        if (bam.fetchTimeoutRunnable != null) {
            bam.fetchTimeoutHandler.removeCallbacksAndMessages(null);
        }
        if (currentProvider != null && !currentProvider.getIdentifier().equals(provider.getIdentifier())) {
            return;
        }
        if (!bannerAdsEnabled) {
            return;
        }

        // Removal uses equality; for a bidder that is not in the list this changes nothing.
        waterfallProviders.remove((KooAdsBannerProvider) provider);
        // With nothing left to try, the list is restored, any shown ad from a different provider
        // is removed, and the next attempt waits noProviderTimeout seconds.
        if (waterfallProviders.isEmpty() && getActiveBidderBannerProvider() == null) {
            reloadWaterfallProviders();
            if (bannerProvider != null && bannerProvider != provider) {
                bannerProvider.removeAd();
            }
            noProviderWaiting = true;
            noProviderRunnable = new Runnable() {
                @Override
                public void run() {
                    onNoProviderTimeout();
                }
            };
            noProviderHandler.postDelayed(noProviderRunnable, 1000 * (long) noProviderTimeout);
        } else {
            // Otherwise the next provider is tried at once, but only while the listener still
            // accepts requests.
            currentProvider = null;
            if (listener != null) {
                BannerAdManagerListener listenerLocal = listener.get();
                if (listenerLocal != null && listenerLocal.isBannerRequestAvailable()) {
                    fetchBannerAdFromNextProvider();
                }
            }
        }
    }

    /**
     * Pause stops the chain at its next fetch unless background requests are allowed, and may tear
     * everything down. Resume only re-enables the chain and preloading; it does not fetch by
     * itself.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.event.APP_ON_PAUSE")) {
            if (!isBackgroundRequestAllowed()) {
                refreshActive = false;
                if (isBackgroundDestroyEnabled())
                    destroyAndStopAds();
            }
        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ON_RESUME")) {
            if (bannerAdsEnabled) {
                refreshActive = true;
            }
            startPreloadingBidders();
        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND")) {
            GameHandler.getInstance().getKooAdsManager().stopPreloadingBiddersOfType(KooAdType.KooAdTypeBanner);
        }
    }

    /**
     * Only the activity this manager holds triggers teardown, and none happens here when
     * background destroy is enabled; then the pause handler does it, provided background requests
     * are not allowed.
     */
    public void onDestroyActivity(Activity activity) {
        if (this.activity == activity && !isBackgroundDestroyEnabled()) {
            destroyAndStopAds();
        }
    }

    /**
     * Forces an immediate refresh, then reattaches the current banner view to its parent.
     */
    public void onGameScreenAppearFromWinScreen() {
        if (!shouldShowBannerAd()) {
            return;
        }

        onRefreshTimeout();
        addBannerAdToParent();
    }

    /**
     * With no listener set at all, the provider is dropped rather than parked as pending.
     */
    public void showBannerAd(KooAdsBannerProvider provider) {
        Log.d("BannerAdManager", "showBannerAd(KooAdsBannerProvider)");
        if (listener == null) {
            return;
        }
        BannerAdManagerListener listenerLocal = listener.get();
        if (listenerLocal == null || !listenerLocal.isBannerShowAvailable()) {
            pendingProvider = provider;
            return;
        }

        // Removes the old ad only when it comes from a different provider, so re-showing the same
        // provider keeps its view.
        if (bannerProvider != null && bannerProvider != provider) {
            bannerProvider.removeAd();
        }
        bannerProvider = provider;
        presentBannerProvider(bannerProvider, true);
        pendingProvider = null;
        // Restarts the refresh timer from now; if requests are refused the chain stays stopped
        // until resumeBannerRefresh.
        cancelRefresh();
        if (listenerLocal.isBannerRequestAvailable()) {
            scheduleRefresh();
        }
    }

    /**
     * Restarts the refresh timer only when banners should show and the listener accepts requests.
     */
    public void resumeBannerRefresh() {
        if (!shouldShowBannerAd()) {
            return;
        }
        if (listener == null) {
            return;
        }
        BannerAdManagerListener listener = this.listener.get();
        if (listener == null || !listener.isBannerRequestAvailable()) {
            return;
        }
        scheduleRefresh();
    }

    /**
     * pendingProvider is cleared only once showBannerAd actually presents it; otherwise it stays
     * parked.
     */
    public void showPendingBannerAd() {
        Log.d("BannerAdManager", "showPendingBannerAd()");
        if (!shouldShowBannerAd()) {
            return;
        }
        if (pendingProvider != null) {
            showBannerAd(pendingProvider);
        }
    }

    /**
     * Cancels the pending refresh and stops bidder preloading; a fetch already underway can still
     * deliver its result.
     */
    public void stopBannerRefresh() {
        cancelRefresh();
    }
}
