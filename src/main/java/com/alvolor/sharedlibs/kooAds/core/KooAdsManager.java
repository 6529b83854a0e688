/*
 * Coordinates a set of ad providers through a register, activate, use cycle. Providers are
 * registered with addProvider, then refreshAllProviders moves each into the active list once it is
 * enabled, supported by the OS version, available in the current country and under its view limit.
 * Active providers receive forwarded preload, cancel, lifecycle and activity calls, plus a
 * once-a-second elapsed-time tick from a timer started in the constructor. Ad requests sort ready
 * providers by priority and pick between bidders and the first waterfall provider by event value.
 * As each provider's listener, the manager records ad state with the crash-report helper, routes
 * events to the general and per-type listeners, and counts presented ads against view limits.
 */
package com.alvolor.sharedlibs.kooAds.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.helpers.CrashlyticsHelper;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.kooAds.providers.KooAdsBannerProvider;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;
import com.alvolor.sharedlibs.utils.KaLocationManager;
import com.alvolor.sharedlibs.utils.NonNullArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class KooAdsManager implements KooAdsProvider.KooAdsProviderListenerOptional {

    /**
     * Providers that passed the activation checks and were initialized with an activity. Changes
     * and the timer-thread copy both lock on this list; other readers iterate over a clone.
     */
    private NonNullArrayList<KooAdsProvider> activeProviders = new NonNullArrayList<>();
    /**
     * Every provider accepted by addProvider, one per identifier, active or not; activation and
     * banner-device settings work from this list.
     */
    private NonNullArrayList<KooAdsProvider> registeredProviders = new NonNullArrayList<>();

    /**
     * Counts presentations; didPresentAdWithInformation always increments here, even if
     * viewLimitDataSource is replaced.
     */
    public KooAdsProviderViewLimitTracker viewLimitTracker = new KooAdsProviderViewLimitTracker();
    /**
     * Answers every view-limit query made by this class; the constructor points it at
     * viewLimitTracker.
     */
    public KooAdsViewLimitDataSource viewLimitDataSource;

    private Timer updateTimer;
    /**
     * Time of the previous tick; null until the first tick, which only sets this baseline.
     */
    private Date lastUpdateTime;

    /**
     * Needed to initialize a provider; while null, refreshProvider activates nothing.
     */
    private Activity activity;

    public KooAdsListeners.KooAdsBannerListener bannerListener;
    public KooAdsListeners.KooAdsInterstitialListener interstitialAdListener;
    public KooAdsListeners.KooAdsOfferwallListener offerwallListener;
    public KooAdsListeners.KooAdsVideoAdListenerOptional videoAdListener;
    /**
     * Optional general listener, checked for null before every use; the per-type listeners above
     * are called directly in most callbacks, so each must be set before providers of its type
     * report events.
     */
    public KooAdsListeners.KooAdsListenerOptional mListener;

    /**
     * Orders providers by ascending getPriority, so priorities 3, 1, 2 come out as 1, 2, 3.
     */
    private static class PriorityComparator implements Comparator<KooAdsProvider> {
        public int compare(KooAdsProvider p1, KooAdsProvider p2) {
            int p1P = p1.getPriority();
            int p2P = p2.getPriority();
            return Integer.compare(p1P, p2P);
        }
    }

    /**
     * The java.util.Timer runs its task on its own background thread, so provider time updates
     * happen off the thread that calls the other methods.
     */
    public KooAdsManager(){
        this.updateTimer = new Timer();
        this.viewLimitDataSource = viewLimitTracker;

        // First run at delay 0 only records the baseline time; later runs come about every 1000
        // ms.
        this.updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                KooAdsManager.this.updateProvidersWithElapsedTime();
            }
        }, 0, 1000);
    }

    /**
     * Stopping first means each matching provider gets stopPreloadingAds and then
     * startPreloadingAds, restarting any preload already under way; KooAdTypeAny matches every
     * provider.
     */
    public void startPreloadingAdsOfType(KooAdType type) throws CloneNotSupportedException {
        stopPreloadingAdsOfType(type);

        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if (provider != null && (provider.kooAdType() == type || type == KooAdType.KooAdTypeAny)){
                provider.startPreloadingAds();
            }
        }
    }

    /**
     * Affects only active providers that implement KooAdsBidderInterface, and, unlike
     * startPreloadingAdsOfType, does not stop them first.
     */
    public void startPreloadingBiddersOfType(KooAdType type) throws CloneNotSupportedException {
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if(provider instanceof KooAdsBidderInterface) {
                if (provider.kooAdType() == type || type == KooAdType.KooAdTypeAny) {
                    provider.startPreloadingAds();
                }
            }
        }
    }

    public void stopPreloadingAdsOfType(KooAdType type) throws CloneNotSupportedException {
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if (provider != null && (provider.kooAdType() == type || type == KooAdType.KooAdTypeAny)) {
                provider.stopPreloadingAds();
            }
        }
    }

    public void stopPreloadingBiddersOfType(KooAdType type) throws CloneNotSupportedException {
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if(provider instanceof KooAdsBidderInterface) {
                if (provider.kooAdType() == type || type == KooAdType.KooAdTypeAny) {
                    provider.stopPreloadingAds();
                }
            }
        }
    }

    /**
     * Forwards cancelAd to every active provider, whatever its type.
     */
    public void cancelAd() throws CloneNotSupportedException {
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if (provider != null) {
                provider.cancelAd();
            }
        }
    }

    // Passes the time elapsed since the previous tick to every active provider.
    private void updateProvidersWithElapsedTime() {
        try {
            Date date = new Date();

            // The first tick has no earlier time to measure from, so it sets the baseline and
            // passes nothing to providers.
            if(this.lastUpdateTime == null){
                this.lastUpdateTime = date;
                return;
            }

            // For example, a previous tick at 10,000 ms and this one at 11,003 ms gives providers
            // 1003.
            long timeInterval = date.getTime() - this.lastUpdateTime.getTime();
            ArrayList<KooAdsProvider> providersCopy;
            // The lock keeps refreshProvider and removeAllProviders, which change the list under
            // the same lock, from altering it while the timer thread copies it.
            synchronized (this.activeProviders) {
                providersCopy = (ArrayList<KooAdsProvider>)this.activeProviders.clone();
            }

            for(KooAdsProvider provider : providersCopy){
                if(provider != null){
                    provider.updateWithTimeInterval(timeInterval);
                }else{
                    KaErrorLog.getSharedInstance().logError("Provider Copy Seems Null", "activeProvidersCount: "+this.activeProviders.size()+"providersCopyCount: "+providersCopy.size());
                }
            }

            // Taken after the provider loop, so time spent inside updateWithTimeInterval falls
            // between intervals and is counted in neither.
            this.lastUpdateTime = new Date();
        } catch (Exception e) {
            // Rethrown unchecked, which stops the update timer.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original exception object is thrown unchanged; the RuntimeException return type only
        // lets callers write throw rethrow(e), and the method never returns.
        throw (T) thrown;
    }

    /**
     * Registers without activating; refreshAllProviders does the activation. A second provider
     * with an identifier already registered is ignored entirely, and getIdentifier is called on
     * the argument first, so null is not accepted.
     */
    public void addProvider(KooAdsProvider provider) {
        if(providerByIdentifier(provider.getIdentifier()) == null){
            // The consent manager is set as data source only when GDPR or CCPA applies to the
            // user.
            if (KaUserConsentManager.isUserAffectedByGDPR() || KaUserConsentManager.isUserAffectedByCCPA()) {
                provider.setDatasource(KaUserConsentManager.getSharedInstance());
            }
            // Makes this manager receive the provider's events, which the callbacks further down
            // route to the registered listeners.
            provider.setListener(this);

            if(provider instanceof KaUserConsent){
                KaUserConsentManager.addGDPRCompliantProvider((KaUserConsent)provider);
            }

            registeredProviders.add(provider);
        }
    }

    /**
     * A provider already active fails canActivateProvider through isProviderActive, so for it this
     * method only checks shouldDeactivateProvider; refreshing therefore also prunes active
     * providers that became disabled, reached their view limit or lost country coverage.
     */
    private void refreshProvider(KooAdsProvider provider) throws CloneNotSupportedException {
        if(canActivateProvider(provider)){
            // A provider that passes every check while no activity is set stays inactive until a
            // later refresh finds an activity.
            if(this.activity != null){
                provider.initializeAdProvider(activity);
                synchronized (this.activeProviders) {
                    this.activeProviders.add(provider);
                }
            }
        }else{
            if(shouldDeactivateProvider(provider)){
                // Also runs for a provider that was never active; its removal is then a no-op.
                provider.stopPreloadingAds();
                synchronized (this.activeProviders) {
                    this.activeProviders.remove(provider);
                }
            }
        }
    }

    /**
     * Checks run in this order and stop at the first failure; offerwalls are exempt from the view
     * limit.
     */
    private boolean canActivateProvider(KooAdsProvider provider) throws CloneNotSupportedException {
        if(provider == null) return false;
        if(!provider.isEnabled()) return false;
        if(isProviderActive(provider.getIdentifier())) return false;
        if(isOsVersionBelow(provider.lowestSupportedSystemVersion())) return false;
        if(!isAvailableInCountry(provider)) return false;

        if(provider.kooAdType() == KooAdType.KooAdTypeOfferwall) return true;

        return !this.viewLimitDataSource.hasAdProviderReachedViewLimit(provider.getIdentifier(), provider.kooAdType());
    }

    private boolean isOsVersionBelow(int lowestSupportedAndroidVersion){
        // For example, a device at SDK 26 with a provider requiring 28 gives true, and the
        // provider is not activated.
        return Build.VERSION.SDK_INT < lowestSupportedAndroidVersion;
    }

    /**
     * Unlike activation, this ignores the OS version and whether the provider is already active.
     */
    private boolean shouldDeactivateProvider(KooAdsProvider provider){
        if(provider == null) return false;

        if(!provider.isEnabled()) return true;
        if(this.viewLimitDataSource.hasAdProviderReachedViewLimit(provider.getIdentifier(), provider.kooAdType())) return true;
        if(!this.isAvailableInCountry(provider)) return true;

        return false;
    }

    /**
     * True when any entry equals the current country code or "all", ignoring case; an empty array
     * gives false. For example, with entries US and all and the country DE, the second entry
     * matches.
     */
    private boolean isAvailableInCountry(KooAdsProvider provider){
        String[] supportedCountries = provider.getCountries();

        for(String country : supportedCountries){
            boolean sameCountry = KaLocationManager.getCountryCode().equalsIgnoreCase(country);
            boolean worldWide = country.equalsIgnoreCase("all");

            if(sameCountry || worldWide){
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the registered providers, not just the active ones, and returns the first exact
     * identifier match, or null if there is none.
     */
    public KooAdsProvider providerByIdentifier(String identifier){
        // Iterating a copy keeps a concurrent addProvider from disturbing the loop.
        ArrayList<KooAdsProvider> providersCopy = new ArrayList<>(this.registeredProviders);
        for (KooAdsProvider provider : providersCopy){
            if (provider.getIdentifier().equals(identifier)){
                return provider;
            }
        }
        return null;
    }

    public ArrayList<KooAdsProvider> getActiveProvidersOfType(KooAdType type) throws CloneNotSupportedException {
        ArrayList<KooAdsProvider> providers = new ArrayList<>();
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if(provider != null && (provider.kooAdType() == type || type == KooAdType.KooAdTypeAny)){
               // The tablet filter depends on the requested type, so a KooAdTypeAny request
               // returns banner providers without checking isAvailableForTablet.
               if(type == KooAdType.KooAdTypeBanner){
                   // The cast requires every active provider of banner type to be a
                   // KooAdsBannerProvider.
                   KooAdsBannerProvider bannerProvider = (KooAdsBannerProvider) provider;
                   if(bannerProvider.isAvailableForTablet()) {
                       providers.add(provider);
                   }
               } else {
                   providers.add(provider);
               }
            }
        }
        return providers;
    }

    /**
     * Same selection as getActiveProvidersOfType, but without providers that implement
     * KooAdsBidderInterface.
     */
    public ArrayList<KooAdsProvider> getActiveWaterfallProvidersOfType(KooAdType type) throws CloneNotSupportedException {
        ArrayList<KooAdsProvider> providers = new ArrayList<>();
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if(provider != null && !(provider instanceof KooAdsBidderInterface) && (provider.kooAdType() == type || type == KooAdType.KooAdTypeAny)){
                if(type == KooAdType.KooAdTypeBanner){
                    KooAdsBannerProvider bannerProvider = (KooAdsBannerProvider) provider;
                    if(bannerProvider.isAvailableForTablet()) {
                        providers.add(provider);
                    }
                } else {
                    providers.add(provider);
                }
            }
        }
        return providers;
    }

    /**
     * Only bidder providers; the instanceof test also rules out null entries.
     */
    public ArrayList<KooAdsProvider> getActiveBidderProvidersOfType(KooAdType type) throws CloneNotSupportedException {
        ArrayList<KooAdsProvider> providers = new ArrayList<>();
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if(provider instanceof KooAdsBidderInterface && (provider.kooAdType() == type || type == KooAdType.KooAdTypeAny)){
                if(type == KooAdType.KooAdTypeBanner){
                    KooAdsBannerProvider bannerProvider = (KooAdsBannerProvider) provider;
                    if(bannerProvider.isAvailableForTablet()) {
                        providers.add(provider);
                    }
                } else {
                    providers.add(provider);
                }
            }
        }
        return providers;
    }

    /**
     * Keeps priority order, which selectBestProvider relies on to find the first waterfall
     * provider.
     */
    private ArrayList<KooAdsProvider> getReadyProvidersOfType(KooAdType type) throws CloneNotSupportedException {
        ArrayList<KooAdsProvider> providers = new ArrayList<>();

        for(KooAdsProvider provider : sortProviders((ArrayList<KooAdsProvider>)this.activeProviders.clone())){
            if(provider == null){
                continue;
            }

            // The view limit is queried with the requested type, not the provider's own, so a
            // KooAdTypeAny request asks about KooAdTypeAny.
            if((provider.kooAdType() == type || type == KooAdType.KooAdTypeAny) &&
                    !this.viewLimitDataSource.hasAdProviderReachedViewLimit(provider.getIdentifier(), type) &&
                    provider.isReadyToPresentAd()){
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * Same as getReadyProvidersOfType, with one provider left out by reference identity rather
     * than by identifier.
     */
    private ArrayList<KooAdsProvider> getReadyProvidersOfTypeExcluding(KooAdType type, KooAdsProvider excludedProvider) throws CloneNotSupportedException {
        ArrayList<KooAdsProvider> providers = new ArrayList<>();

        for(KooAdsProvider provider : sortProviders((ArrayList<KooAdsProvider>)this.activeProviders.clone())){
            if(provider == null){
                continue;
            }

            if((provider.kooAdType() == type || type == KooAdType.KooAdTypeAny) &&
                    !this.viewLimitDataSource.hasAdProviderReachedViewLimit(provider.getIdentifier(), type) &&
                    provider.isReadyToPresentAd() &&
                    provider != excludedProvider
            ){
                providers.add(provider);
            }
        }
        return providers;
    }

    @Nullable
    private KooAdsProvider selectBestProvider(@NonNull ArrayList<KooAdsProvider> providers) {
        if(providers.size() == 0){
            return null;
        }else if(providers.size() == 1){
            return providers.get(0);
        }


        KooAdsProvider hybrid = null;
        KooAdsProvider waterfall = null;

        // Bidders ahead of the first waterfall provider compete on event value; the first waterfall provider ends the scan.
        for (KooAdsProvider provider :
                providers) {
            // For example, with [bidder A 2.0, bidder B 3.5, waterfall C 3.0, bidder D 9.0], B
            // becomes the hybrid, C ends the scan, D is never looked at, and B wins because 3.5 is
            // at least 3.0.
            if (!(provider instanceof KooAdsBidderInterface)) {
                waterfall = provider;
                break;
            } else {
                if (hybrid == null || provider.getEventValue() > hybrid.getEventValue()) {
                    hybrid = provider;
                }
            }
        }
        if (waterfall == null && hybrid == null) {
            return null;
        } else if (waterfall == null) {
            return hybrid;
        } else if (hybrid == null) {
            return waterfall;
        } else {
            // On equal event values the bidder wins.
            if (hybrid.getEventValue() >= waterfall.getEventValue()) {
                return hybrid;
            } else {
                return waterfall;
            }
        }
    }

    /**
     * Sorts a copy, so the caller's list keeps its order. Collections.sort is stable, so providers
     * with equal priority keep their relative order.
     */
    public ArrayList<KooAdsProvider> sortProviders(ArrayList<KooAdsProvider> providers){
        ArrayList<KooAdsProvider> sortedProviders = (ArrayList<KooAdsProvider>)providers.clone();
        try {
            Collections.sort(sortedProviders, new PriorityComparator());
        } catch (NullPointerException ex) {
            return providers;
        }
        providers = (ArrayList<KooAdsProvider>)sortedProviders.clone();
        return providers;
    }


    @Nullable
    public KooAdsProvider getAvailableProviderOfType(KooAdType type) throws CloneNotSupportedException {
        // Null when no provider of the type is ready and under its view limit.
        return this.selectBestProvider(this.getReadyProvidersOfType(type));
    }

    @Nullable
    public KooAdsProvider getAvailableProviderOfTypeExcluding(KooAdType type, KooAdsProvider excludedProvider) throws CloneNotSupportedException {
        return this.selectBestProvider(this.getReadyProvidersOfTypeExcluding(type, excludedProvider));
    }


    /**
     * Counts any active provider of the type, ready or not.
     */
    public boolean hasActiveProviderOfType(KooAdType type) throws CloneNotSupportedException {
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if(provider.kooAdType() == type || type == KooAdType.KooAdTypeAny){
                return true;
            }
        }
        return false;
    }

    private boolean isProviderActive(String identifier) throws CloneNotSupportedException {

        ArrayList<KooAdsProvider> providers = (ArrayList<KooAdsProvider>)this.activeProviders.clone();
        String currentProIdentifier = "";
        try{
            for(KooAdsProvider provider : providers){
                if (provider == null) {
                    continue;
                }
                // The name is kept only to show which provider was being checked if an exception
                // is logged.
                currentProIdentifier = provider.getName();
                if(provider.getIdentifier().equals(identifier)){
                    return true;
                }
            }
        }catch(Exception e){
            // After a logged exception the identifier is treated as not active.
            KaErrorLog.getSharedInstance().logExceptionStack("KooadsManager Error", "Provider : " + currentProIdentifier, e);
        }
        return false;
    }

    /**
     * Iterates a copy of the registered list, so refreshProvider can add to or remove from the
     * active list during the loop.
     */
    public void refreshAllProviders(KooAdType type) throws CloneNotSupportedException {
        ArrayList<KooAdsProvider> providers = new ArrayList<KooAdsProvider>(registeredProviders);
        for(KooAdsProvider provider : providers ){
            if(provider != null && (type == KooAdType.KooAdTypeAny || provider.kooAdType() == type)){
                refreshProvider(provider);
            }
        }
    }

    /**
     * Detaches this manager as listener from every registered provider and empties the active
     * list. The registered list keeps its entries, so providerByIdentifier still finds them and
     * addProvider still rejects their identifiers.
     */
    public void removeAllProviders(){
        ArrayList<KooAdsProvider> providers = new ArrayList<>(this.registeredProviders);
        for (KooAdsProvider provider : providers){
            provider.setListener(null);
        }
        providers.clear();
        synchronized (this.activeProviders) {
            this.activeProviders.clear();
        }
    }

    public void setApplicationContext(Context context){
        // Only the tracker receives the context, even if viewLimitDataSource has been replaced.
        this.viewLimitTracker.setContext(context);
    }

    /**
     * Lifecycle calls from here on reach only active providers; registered but inactive ones get
     * none.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, HashMap info) throws CloneNotSupportedException {
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if (provider != null) {
                provider.onCreate(activity, savedInstanceState, info);
            }
        }
    }

    /**
     * A null entry does not stop the loop; afterwards one error is logged listing the identifiers
     * that were started.
     */
    public void onStart(Activity activity) throws CloneNotSupportedException {
        ArrayList<KooAdsProvider> providers = (ArrayList<KooAdsProvider>)this.activeProviders.clone();
        boolean shouldReport = false;
        StringBuilder startedProvidersLog = new StringBuilder();

        for(KooAdsProvider provider : providers){
            if(provider != null) {
                provider.onStart(activity);
                startedProvidersLog.append(provider.getIdentifier() + " ");
            } else {
                shouldReport = true;
            }
        }

        if (shouldReport) {
            KaErrorLog.getSharedInstance().logError("KooAds OnStart Error", "Started providers: " + startedProvidersLog.toString());
        }
    }

    public void onResume(Activity activity) throws CloneNotSupportedException {
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if (provider != null) {
                provider.onResume(activity);
            }
        }
    }

    public void onPause(Activity activity) throws CloneNotSupportedException {
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if (provider != null) {
                provider.onPause(activity);
            }
        }
    }

    public void onStop(Activity activity) throws CloneNotSupportedException {
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if (provider != null) {
                provider.onStop(activity);
            }
        }
    }

    public void onDestroy(Activity activity) throws CloneNotSupportedException {
        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>)this.activeProviders.clone()){
            if (provider != null) {
                provider.onDestroy(activity);
            }
        }
    }

    public void onAppNewSession() throws CloneNotSupportedException {
        for (KooAdsProvider provider : (ArrayList<KooAdsProvider>) this.activeProviders.clone()) {
            if (provider == null) {
                continue;
            }
            provider.onAppNewSession();
        }
    }

    public ArrayList<KooAdsProvider> allProviders(){
        return this.registeredProviders;
    }

    /**
     * Identity comparison, so passing the current activity again is a no-op. A new activity is
     * stored for future activations and pushed to the providers already active.
     */
    public void setActivity(Activity activity) throws CloneNotSupportedException {
        if(this.activity == activity){
            return;
        }

        this.activity = activity;

        for(KooAdsProvider provider : (ArrayList<KooAdsProvider>) this.activeProviders.clone()){
            if (provider != null) {
                provider.setActivity(activity);
            }
        }
    }

    /**
     * Uses the registered list so inactive banner providers also have the flag before a later
     * activation; each provider of banner type must be a KooAdsBannerProvider for the cast.
     */
    public void setDeviceForBannerAds(boolean isTablet) throws CloneNotSupportedException {
        for (KooAdsProvider provider : (ArrayList<KooAdsProvider>) this.registeredProviders.clone()) {
            if (provider != null && provider.kooAdType() == KooAdType.KooAdTypeBanner) {
                KooAdsBannerProvider bannerProvider = (KooAdsBannerProvider) provider;
                bannerProvider.setIsDeviceTablet(isTablet);
            }
        }
    }

    @Override
    public void didPreloadAdWithInformation(@NonNull KooAdsProvider provider, HashMap<String, String> data) {

        // State is recorded under the key AD plus the identifier, which later callbacks overwrite,
        // so it holds the latest event per provider.
        CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "Preloaded");
        CrashlyticsHelper.log("Preloaded: " + provider.getIdentifier());

        if(this.mListener != null){
            this.mListener.didPreloadAdWithInformation(provider, data);
        }

        // Only offerwall and video providers have per-type preload callbacks; other types reach
        // only the general listener.
        switch (provider.kooAdType()){
            case KooAdTypeOfferwall:
                this.offerwallListener.onOfferwallAvailable(provider,data);
                break;
            case KooAdTypeVideo:
                this.videoAdListener.didPreloadVideoAdWithInformation(provider,data);
                break;
            default:
                break;
        }
    }

    @Override
    public void didFailToPreloadAdWithInformation(@NonNull KooAdsProvider provider, String error) {

        if (error != null) {
            CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "FailedPreload-" + error);
            CrashlyticsHelper.log("FailedPreload-" + error + ": " + provider.getIdentifier());
        } else {
            CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "FailedPreload-" + "NA");
            CrashlyticsHelper.log("FailedPreload-" + "NA" + ": " + provider.getIdentifier());
        }
    }

    @Override
    public void didDestroyPreloadAdWithInformation(@NonNull KooAdsProvider provider) {

        CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "DestroyedAd");
        CrashlyticsHelper.log("DestroyedAd: " + provider.getIdentifier());
    }

    @Override
    public void didAttemptToPresentAdWithInformation(@NonNull KooAdsProvider provider, HashMap<String, String> data) {

        // Non-bidder banners record Presented at this step, and other ads AttemptedPresent;
        // didPresentAdWithInformation uses the opposite labels.
        if (provider.kooAdType() == KooAdType.KooAdTypeBanner && !(provider instanceof KooAdsBidderInterface)) {
            CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "Presented");
        } else {
            CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "AttemptedPresent");
        }

        if(this.mListener != null){
            this.mListener.didAttemptToPresentAdWithInformation(provider, data);
        }

        KooAdType providerType = provider.kooAdType();

        // This callback checks each per-type listener for null, so a missing one is skipped.
        switch (providerType){
            case KooAdTypeOfferwall:
                if (this.offerwallListener != null) {
                    this.offerwallListener.didAttemptToPresentOfferwallWithInformation(provider,data);
                }
                break;
            case KooAdTypeVideo:
                if (this.videoAdListener != null) {
                    this.videoAdListener.didAttemptToPresentVideoAdWithInformation(provider,data);
                }
                break;
            case KooAdTypeInterstitial:
                if (this.interstitialAdListener != null) {
                    this.interstitialAdListener.didAttemptToPresentInterstitialAdWithInformation(provider,data);
                }
                break;
            case KooAdTypeBanner:
                if (this.bannerListener != null) {
                    this.bannerListener.didAttemptToPresentBannerAdWithInformation(provider,data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void didPresentAdWithInformation(@NonNull KooAdsProvider provider, HashMap<String, String> data) {

        if (provider.kooAdType() == KooAdType.KooAdTypeBanner && !(provider instanceof KooAdsBidderInterface)) {
            CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "AttemptedPresent");
        } else {
            CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "Presented");
        }

        if(this.mListener != null){
            this.mListener.didPresentAdWithInformation(provider, data);
        }

        KooAdType providerType = provider.kooAdType();

        switch (providerType){
            case KooAdTypeOfferwall:
                this.offerwallListener.didPresentOfferwallWithInformation(provider,data);
                break;
            case KooAdTypeVideo:
                this.videoAdListener.didPresentVideoAdWithInformation(provider,data);
                break;
            case KooAdTypeInterstitial:
                this.interstitialAdListener.didPresentInterstitialAdWithInformation(provider,data);
                break;
            case KooAdTypeBanner:
                this.bannerListener.didReceiveBannerAdWithInformation(provider,data);
                break;
            default:
                break;
        }
        // Counted after the listeners run. Once the limit is reached, getReadyProvidersOfType
        // skips the provider, and the next refresh deactivates it unless it is an offerwall.
        this.viewLimitTracker.incrementViewCountForProvider(provider.getIdentifier(), providerType);
    }

    @Override
    public void didFailToPresentAdWithInformation(@NonNull KooAdsProvider provider, HashMap<String, String> data, @NonNull KooAdsProviderError error) {

        // The error is mapped to a short label by describeError.
        CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "FailedPresent-" + describeError(error));
        CrashlyticsHelper.log("FailedPresent: " + provider.getIdentifier());

        if(this.mListener != null){
            this.mListener.didFailToPresentAdWithInformation(provider, data, error);
        }

        KooAdType providerType = provider.kooAdType();

        switch (providerType){
            case KooAdTypeOfferwall:
                this.offerwallListener.didFailToPresentOfferwallWithInformation(provider,data,error);
                break;
            case KooAdTypeVideo:
                this.videoAdListener.didFailToPresentVideoAdWithInformation(provider,data,error);
                break;
            case KooAdTypeInterstitial:
                this.interstitialAdListener.didFailToPresentInterstitialAdWithInformation(provider,data,error);
                break;
            case KooAdTypeBanner:
                this.bannerListener.didFailToReceiveBannerAdWithError(provider,error);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the three known errors to short labels; any other value gives Unset.
     */
    private String describeError(@NonNull KooAdsProviderError error){
        switch (error){
            case KooAdsProviderErrorSkipped:
                return "Skipped";
            case KooAdsProviderErrorInternal:
                return "Internal";
            case KooAdsProviderErrorNotReadyToPresent:
                return "NotReady";
            default:
                return "Unset";
        }
    }

    @Override
    public void didGiveRewardWithInformation(@NonNull KooAdsProvider provider, HashMap<String, String> data, double reward) {

        if(provider.kooAdType() == KooAdType.KooAdTypeOfferwall){
            this.offerwallListener.didCompleteOfferwallWithInformation(provider, data, reward);
        }else if(provider.kooAdType() == KooAdType.KooAdTypeInterstitial){
            this.interstitialAdListener.didGiveRewardWithInformation(provider, data, reward);
        }else if (provider.kooAdType() == KooAdType.KooAdTypeVideo) {
            this.videoAdListener.didRewardWithInformation(provider, data);
        }
    }

    @Override
    public void didDismissAdWithInformation(@NonNull KooAdsProvider provider, HashMap<String, String> data) {

        CrashlyticsHelper.setString("AD" + provider.getIdentifier(), "Dismissed");
        CrashlyticsHelper.log("Dismissed: " + provider.getIdentifier());

        if(this.mListener != null){
            this.mListener.didDismissAdWithInformation(provider, data);
        }

        // Each case returns straight away; nothing follows the switch.
        KooAdType providerType = provider.kooAdType();
        switch (providerType){
            case KooAdTypeOfferwall:
                this.offerwallListener.didDismissOfferwallWithInformation(provider,data);
                return;
            case KooAdTypeVideo:
                this.videoAdListener.didDismissVideoAdWithInformation(provider,data);
                return;
            case KooAdTypeInterstitial:
                this.interstitialAdListener.didDismissInterstitialAdWithInformation(provider,data);
                return;
            case KooAdTypeBanner:
                this.bannerListener.didDismissBannerAdWithInformation(provider,data);
                return;
            default:
                return;
        }
    }


    @Override
    public void showNextAdExcluding(@NonNull KooAdsProvider provider, HashMap<String, String> data) {

        if(provider.kooAdType() == KooAdType.KooAdTypeInterstitial){
            if (data != null) {
                this.interstitialAdListener.didFailToLoadAd(provider, data);
            }
        }

        if(provider.kooAdType() == KooAdType.KooAdTypeVideo){
            this.videoAdListener.showNextAdExcluding(provider, data);
        }
    }

}
