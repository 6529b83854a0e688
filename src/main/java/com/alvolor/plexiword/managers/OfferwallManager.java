/*
 * Gates and relays an offerwall provider: it builds a sorted list of enabled offerwall entries
 * from the config's IAP table, decides whether the offerwall may be shown, and turns provider
 * callbacks into events and analytics logs. The store passed to the constructor fixes
 * offerwallEnabled for the object's life, and the query and action methods return early or give
 * false or null when it is off. Collaborators arrive through setters, so processProducts needs the
 * config, canShowByConfigSettings needs the game handler, and the open, fail, reward and close
 * callbacks need the analytics manager. offerwallAds is refilled by each processProducts call and
 * read as it stands by the reward callback and by playAvailableOfferwall.
 */
package com.alvolor.plexiword.managers;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.IAPModelHelper;
import com.alvolor.plexiword.helpers.StoreIdentifier;
import com.alvolor.plexiword.interfaces.OfferwallInterface;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.OfferwallAd;
import com.alvolor.plexiword.plugins.ObjectExtension;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initializes {@link OfferwallInterface} and passes along any callbacks from the interface
 */
public class OfferwallManager extends ObjectExtension implements EventListener, OfferwallInterface.OfferwallInterfaceListener{
    /**
     * Event names sent through this object's own dispatchEvent to its listeners, not through the
     * global EventCenter.
     */
    public static final String EVENT_OFFERWALL_CLOSED = "EVENT_OFFERWALL_CLOSED";
    public static final String EVENT_OFFERWALL_AVAILABLE = "EVENT_OFFERWALL_AVAILABLE";
    public static final String EVENT_OFFERWALL_RESULT = "EVENT_OFFERWALL_RESULT";
    /**
     * Debug-only event names, one per known provider product ID, each carrying the bare reward
     * amount; see onOfferwallRewardAvailable.
     */
    public static final String TEST_EVENT_TAPJOY_COIN = "testtapjoy";
    public static final String TEST_EVENT_SUPERSONIC_COIN = "testsupersonic";
    public static final String TEST_EVENT_FYBER_COIN = "testfyber";

    private Context context;
    private PlexiwordConfig config;
    private FeatureManager featureManager;
    private OfferwallInterface offerwallInterface;
    private AnalyticsManager analyticsManager;
    private GameHandler gameHandler;

    /**
     * Set only by the constructor: false for the Amazon store and for the no-argument constructor,
     * true otherwise.
     */
    private boolean offerwallEnabled = false;
    /**
     * Enabled offerwall entries in ascending orderInUI. It is rebuilt from config by
     * processProducts, while onOfferwallRewardAvailable and playAvailableOfferwall read it without
     * a rebuild and so see whatever the last rebuild produced. The no-argument constructor leaves
     * it null.
     */
    private ArrayList<IAPAdapter.IAPAdapterModel> offerwallAds;

    public OfferwallManager(){

    };

    public OfferwallManager(Context context, StoreIdentifier.Store store){
        offerwallAds = new ArrayList<IAPAdapter.IAPAdapterModel>();
        this.context = context;

        // The Amazon store turns off every offerwall path; every other store turns it on.
        if ( store.toInt() ==  StoreIdentifier.Store.Amazon.toInt()){
            offerwallEnabled = false;
        } else {
            offerwallEnabled = true;
        }
    }


    /**
     * Returns false while the install is younger than showOfferwallNotifAndIAPStoreAfterXdays or
     * the puzzle threshold is not met. If a key is missing or cannot be read as an int, the
     * exception is logged and that check is skipped, so a missing setting allows showing.
     */
    public boolean canShowByConfigSettings(){
        long perviousTimeStampMillis = this.gameHandler.getMetadataManager().getFirstInstallTime();
        Date firstInstallDate = new Date(perviousTimeStampMillis);
        Date currentDate = new Date();



        try {
            int numDays = this.gameHandler.getGameConfig().getGameConfigs().getInt("showOfferwallNotifAndIAPStoreAfterXdays");
            Log.e("canShow", "offerwallManager fi:" + firstInstallDate + " config:" + numDays );
            // A day limit of zero or below turns off the age check. With a limit of 3, a result of
            // 1 from daysBetweenDate gives 1 < 3 and returns false.
            if (numDays > 0) {
                if (KaTimeStampManager.daysBetweenDate(currentDate, firstInstallDate) < numDays) {
                    return false;
                }
            }
        } catch (Exception e){
            Log.e("OfferwallManager", e.getMessage());
        }

        // Adds one to the solved count: with 4 solved and a limit of 5, solved is 5 and 5 < 5
        // fails, so the check passes; with 3 solved it returns false.
        int solved = this.gameHandler.getUser().getAllSolvedPuzzles().size() + 1;
        try {

            Log.e("canShow", "offerwallManager sp:" + solved + " config" + this.gameHandler.getGameConfig().getGameConfigs().getInt("showOfferwallNotifAndIAPStoreAfterXpuzzles"));
            if (solved < this.gameHandler.getGameConfig().getGameConfigs().getInt("showOfferwallNotifAndIAPStoreAfterXpuzzles")){
                return false;
            }
        } catch (Exception e){
            Log.e("OfferwallManager", e.getMessage());
        }
        return true;
    }

    /**
     * True only when a provider is attached, the manager is enabled and the provider reports it
     * can show. Unlike canShowOfferwall(String), it does not compare product IDs.
     */
    public boolean canShowOfferwall() {
        if (offerwallInterface != null && offerwallEnabled) {
            return offerwallInterface.canShowOfferwall();
        } else {
            return false;
        }

    }



    public void setConfig(PlexiwordConfig config) {
        this.config = config;
    }

    public void setFeatureManager (FeatureManager inFeatureManager) {
        this.featureManager = inFeatureManager;
    }

    /**
     * Asks the provider to query its pending rewards. It does nothing when disabled or when no
     * provider is attached, and onOfferwallClose calls it after every close.
     */
    public void checkRewards() {
        if (!offerwallEnabled) {
            return;
        }
        if (offerwallInterface != null) {
            offerwallInterface.checkOfferwallReward();
        }
    }

    /**
     * Rebuilds the list from config on every call and returns the field itself, not a copy. It
     * returns null when disabled, so callers must handle null.
     */
    public ArrayList<IAPAdapter.IAPAdapterModel> getOfferwallAds() {
        if (!offerwallEnabled) {
            return null;
        }

        processProducts();

        return offerwallAds;
    }


    /**
     * Registers this manager as the provider's listener before initializing it, so the provider
     * callbacks below reach this object.
     */
    public void initOfferwallAds(Activity activity) {
        if (!offerwallEnabled) {
            return;
        }
        if (offerwallInterface != null) {
            offerwallInterface.setOfferwallInterfaceListener(this);
            offerwallInterface.initOfferwall(context, activity);
        }
    }


    /**
     * Requires the manager to be enabled, the day and puzzle thresholds to be met, and the entry
     * chosen by IAPModelHelper to have the attached provider's product ID. It does not ask the
     * provider whether it can show.
     */
    public boolean isOfferwallReadyToShow(Activity activity) {

        if (!offerwallEnabled || !canShowByConfigSettings()) {
            return false;
        }

        processProducts();

        // The cast holds because processProducts only adds OfferwallAd objects to the list.
        OfferwallAd ad = (OfferwallAd) IAPModelHelper.getAvailableOfferwallAd(activity, offerwallAds);

        // The null checks come first, so getProductId is never called on a missing ad or provider.
        if ( ad == null || offerwallInterface == null || !ad.getProductId().equals(this.offerwallInterface.getProductId())) {
            return false;
        } else {
            return true;
        }
    }


    // Handle the Offerwalls
    @Override
    public void onOfferwallAvailable(OfferwallInterface inOfferwallInterface) {
        // Forwards provider readiness to this object's listeners; no analytics is logged for it.
        Log.e("OFFERWALLMANAGER", "OFERWAL READY " + inOfferwallInterface.getProductId());
        this.dispatchEvent(EVENT_OFFERWALL_AVAILABLE);
    }

    @Override
    public void onOfferwallOpen(OfferwallInterface inOfferwallInterface) {
        Log.e("OFFERWALLMANAGER", "onOfferwallOpen " + inOfferwallInterface);
        // Goes on the global EventCenter, unlike the other offerwall events, which use this
        // object's own dispatcher.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.offerwall.did.display");
        this.analyticsManager.logOfferwallEvent("OpenedOfferwall", inOfferwallInterface.getProductId(), "0");
    }

    @Override
    public void onOfferwallFail(OfferwallInterface inOfferwallInterface) {
        this.analyticsManager.logOfferwallEvent("FailShowOfferwall", inOfferwallInterface.getProductId(), "");
    }

    @Override
    public void onOfferwallRewardAvailable(int reward, OfferwallInterface inOfferwallInterface) {
        Log.e("OFFERWALLMANAGER", "REWARD COINS " + reward + " " + inOfferwallInterface.getProductId());
        // The coin cost for analytics is the matching entry's eventValue times 1000, truncated:
        // "0.25" gives 250. It stays 0 if no entry matches the provider's product ID, and if
        // several entries match, the last one wins.
        int coinCost = 0;
        for (IAPAdapter.IAPAdapterModel offerwallAdModel : offerwallAds) {
            OfferwallAd offerwallAd = (OfferwallAd)offerwallAdModel;

            if (inOfferwallInterface.getProductId().equals(offerwallAd.getProductId())) {
                coinCost = Double.valueOf(Double.parseDouble(offerwallAd.getEventValue()) * 1000).intValue();
            }
        }

        this.analyticsManager.logOfferwallEvent("OfferwallRewarded", inOfferwallInterface.getProductId(), Integer.toString(reward));
        this.analyticsManager.logOfferwallRewardEvent("OfferwallRewarded", reward, coinCost);

        // EVENT_OFFERWALL_RESULT listeners receive a map with the int reward under "reward" and
        // the provider name under "name".
        HashMap<String, Object> obj = new HashMap<String, Object>();
        obj.put("reward", reward);
        obj.put("name", inOfferwallInterface.providerName());
        dispatchEvent(EVENT_OFFERWALL_RESULT, this, obj);

        // Only in debuggable builds, also fires a per-provider test event with the bare reward,
        // chosen by fixed product IDs; any other ID fires none.
        if (AppInfo.debuggable()) {
            if ( inOfferwallInterface.getProductId().equals("offerwall.tapjoy") ) {
                dispatchEvent(TEST_EVENT_TAPJOY_COIN, this, reward);
            } else if ( inOfferwallInterface.getProductId().equals("offerwall.supersonic") ) {
                dispatchEvent(TEST_EVENT_SUPERSONIC_COIN, this, reward);
            } else if ( inOfferwallInterface.getProductId().equals("offerwall.fyber") ) {
                dispatchEvent(TEST_EVENT_FYBER_COIN, this, reward);
            }
        }
    }

    @Override
    public void onOfferwallClose(OfferwallInterface inOfferwallInterface) {

        Log.e("OFFERWALLMANAGER", "onOfferwallClose " + inOfferwallInterface.getProductId());
        // Listeners hear about the close before the reward poll below runs.
        this.dispatchEvent(EVENT_OFFERWALL_CLOSED);
        this.analyticsManager.logOfferwallEvent("ClosedOfferwall", inOfferwallInterface.getProductId(),"0");
        this.checkRewards();
    }


    /**
     * Registered as an EventListener, but it ignores every event.
     */
    @Override
    public void onEvent(@NonNull Event event) {
    }

    /**
     * Picks the first available entry from the current list without rebuilding it. It shows the
     * wall only if that entry's product ID matches the attached provider and the provider can
     * show. The multiplier scales the value written into mapTest: value 10 with multiplier 3 gives
     * "30".
     */
    public void playAvailableOfferwall(Activity activity, int multiplier){
        if (!offerwallEnabled) {
            return;
        }

        OfferwallAd ad = (OfferwallAd) IAPModelHelper.getAvailableOfferwallAd(activity, offerwallAds);

        HashMap<String, String> mapTest = new HashMap<String, String>();

        if (ad == null) {
            return;
        }

        mapTest.put("value", Integer.toString(ad.getValue() * multiplier));
        mapTest.put("eventValue",ad.getEventValue());
        mapTest.put("productId", ad.getProductId());
        mapTest.put("source", "iap");

        if (canShowOfferwall(ad.getProductId())) {
            showOfferwall(activity);
        }
    }

    /**
     * A mismatched identifier is logged and gives false. A null identifier, a missing provider or
     * a disabled manager gives false without logging.
     */
    public boolean canShowOfferwall(String identifier) {
        if (offerwallInterface != null && identifier != null && offerwallEnabled) {
            if (offerwallInterface.getProductId().equals(identifier)) {
                return offerwallInterface.canShowOfferwall();
            } else {
                Log.e("OFFERWALLMANAGER", "wrong identifier : " + identifier);
            }
        }
        return false;
    }

    /**
     * Clears the list and rebuilds it from every entry of config.getIaps(), keeping offerwall-type
     * entries, then sorts by orderInUI. Without a config, or when disabled, the list is left
     * untouched. An entry with any of the ten fields missing or unreadable throws JSONException
     * and is skipped silently.
     */
    public void processProducts() {
        if ( config != null && offerwallEnabled) {

            offerwallAds.clear();

            JSONObject iaps = config.getIaps();
            Iterator<String> iter = iaps.keys();
            while (iter.hasNext() ) {
                String key = iter.next();

                try {
                    JSONObject obj = (JSONObject) iaps.get(key);

                    String id =             obj.getString("id");
                    String name =           obj.getString("name");
                    String productID =      obj.getString("productID");
                    IAPProduct.IAPType type =   IAPProduct.getType(obj.getInt("type"));
                    int value =        obj.getInt("value");
                    String price =          obj.getString("price");
                    int orderInUI =            obj.getInt("orderInUI");
                    String iconImage =       obj.getString("iconImage");
                    String eventValue =      obj.getString("eventValue");
                    int enable =         obj.getInt("enable");

                    if ( type == IAPProduct.IAPType.OFFERWALL_AD) {
                        // enable 0 skips the entry here, and any value other than 1 is dropped at
                        // the add below, so only exactly 1 is kept.
                        if (enable == 0) {
                            continue;
                        }
                        OfferwallAd ad = new OfferwallAd();
                        ad.setName(name);
                        ad.setId(id);
                        ad.setProductId(productID);
                        ad.setType(type);
                        ad.setValue(value);
                        ad.setPrice(price);
                        ad.setOrderInUi(orderInUI);
                        ad.setIconImage(iconImage);
                        ad.setEventValue(eventValue);
                        ad.setEnable(enable);

                        if (1 == enable) {
                            offerwallAds.add(ad);
                        }
                    }
                } catch ( JSONException e){
                }
            }

            // Collections.sort is stable, so entries with equal orderInUI keep the order in which
            // the keys were read.
            Collections.sort(offerwallAds, new OfferwallAdComparator());
        }

    }

    public void setAnalyticsManager(AnalyticsManager inAnalyticsManager) {
        this.analyticsManager = inAnalyticsManager;

    }

    /**
     * Shows the wall without checking thresholds or provider readiness; playAvailableOfferwall
     * checks canShowOfferwall(String) before calling it.
     */
    public void showOfferwall(Activity activity) {
        if (offerwallInterface != null && offerwallEnabled) {

            offerwallInterface.showOfferwall(activity);
        }
    }

    public void setGameHandler(GameHandler gameHandler) {
        this.gameHandler = gameHandler;
    }


    /**
     * Orders entries ascending by orderInUI. Each element must be an OfferwallAd, or the cast
     * throws ClassCastException.
     */
    class OfferwallAdComparator implements Comparator<IAPAdapter.IAPAdapterModel> {

        @Override
        public int compare(IAPAdapter.IAPAdapterModel o1, IAPAdapter.IAPAdapterModel o2) {
            if (((OfferwallAd)o1).getOrderInUi() < ((OfferwallAd)o2).getOrderInUi()) {
                return -1;
            } else if (((OfferwallAd)o1).getOrderInUi() == ((OfferwallAd)o2).getOrderInUi()) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
