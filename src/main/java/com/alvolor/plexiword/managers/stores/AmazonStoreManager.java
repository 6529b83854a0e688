/*
 * Runs the coin-pack store through the Amazon purchasing helper. Coin products from the
 * configuration go into a map keyed by store product id, and their ids are passed to the helper as
 * SKUs. A purchase starts in purchaseProduct. The helper reports back through the listener
 * callbacks: a successful purchase is consumed right away, and coins are credited only in
 * onConsumeSuccessful. setGameHandler must come before setConfig, because setConfig rebuilds the
 * list through the game handler, and the user, analytics and sound managers must be set before any
 * callback arrives.
 */
package com.alvolor.plexiword.managers.stores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.interfaces.StoreInterface;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.plexiword.models.BonusIAP;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.purchasing.amazon.AmazonIAPHelper;
import com.alvolor.sharedlibs.purchasing.amazon.IAmazonIABHelperListener;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonStoreManager
        implements StoreInterface,
        IAmazonIABHelperListener
{
    public static final int RC_REQUEST = 10001;
    private GameHandler gameHandler;

    private AmazonIAPHelper iapHelper;

    private PlexiwordConfig plexiwordConfig;

    private WeakReference<Activity> activityRef;
    private User user;
    private AnalyticsManager analyticsManager;
    private PlexiwordSoundManager soundManager;
    /**
     * Store products keyed by store product id; refreshProductsList replaces the map, and all
     * lookups and listings read from it.
     */
    private HashMap<String, IAPAdapter.IAPAdapterModel> productsById = new HashMap<>();
    private EventCenter eventCenter;
    /**
     * The keys of productsById, given to the helper as its default SKUs on each refresh.
     */
    private Set<String> skuSet = new HashSet<>();
    /**
     * Only stored and returned here; nothing else in this class reads it.
     */
    private boolean openedWithInsufficientCoins;

    /**
     * Registers this instance as the helper's listener, so every purchase and consume result comes
     * back through the callbacks below.
     */
    public AmazonStoreManager(@NonNull Context applicationContext) {
        this.iapHelper = new AmazonIAPHelper(applicationContext);
        this.iapHelper.setListener(this);

        this.eventCenter = new EventCenter();
    }

    /**
     * Wraps product details in a nested "appEventsInfo" bundle with the currency fixed to USD, and
     * passes the configured event value through unchanged as a string.
     */
    private Bundle buildEventParams(IAPProduct product) {
        Bundle params = new Bundle();
        Bundle appEventsInfo = new Bundle();
        appEventsInfo.putString("fb_currency", "USD");
        appEventsInfo.putString("productId", product.getProductId());
        appEventsInfo.putString("productName", product.getName());
        params.putBundle("appEventsInfo", appEventsInfo);
        params.putString("eventValue", product.getEventValue());
        return params;
    }

    /**
     * Walks every configured IAP entry and keeps only enabled COIN entries, choosing a tier by
     * comparing the solved count with the threshold. If any field is missing or malformed, or the
     * id is not numeric, the exception drops that whole entry.
     */
    private static HashMap<String, IAPAdapter.IAPAdapterModel> parseCoinProducts(PlexiwordConfig config, int solvedPuzzleCount, int iapPackagesForNextTierLevel) {
        HashMap<String, IAPAdapter.IAPAdapterModel> products = new HashMap<>();
        JSONObject plexiwordConfigIaps = config.getIaps();
        Iterator<String> dictKeys = plexiwordConfigIaps.keys();
        while (dictKeys.hasNext()) {
            String key = dictKeys.next();
            JSONObject plexiwordConfigIapDict = null;
            try {
                plexiwordConfigIapDict = (JSONObject) plexiwordConfigIaps.get(key);

                String iapId = plexiwordConfigIapDict.getString("id");
                String name = plexiwordConfigIapDict.getString("name");
                String productId = plexiwordConfigIapDict.getString("productID");
                IAPProduct.IAPType type = IAPProduct.getType(plexiwordConfigIapDict.getInt("type"));
                int value = plexiwordConfigIapDict.getInt("value");
                String price = plexiwordConfigIapDict.getString("price");
                int priceOff = plexiwordConfigIapDict.getInt("priceOff");
                int orderInUi = plexiwordConfigIapDict.getInt("orderInUI");
                String iconImage = plexiwordConfigIapDict.getString("iconImage");
                // At or above the tier threshold the next-tier icon replaces the normal one, so a
                // next-tier entry without "nextTierIconImage" is skipped entirely.
                if (solvedPuzzleCount >= iapPackagesForNextTierLevel) iconImage = plexiwordConfigIapDict.getString("nextTierIconImage");

                String eventValue = plexiwordConfigIapDict.getString("eventValue");
                int enable = plexiwordConfigIapDict.getInt("enable");

                if (type == IAPProduct.IAPType.COIN && enable != 0) {
                    IAPProduct productModel = new IAPProduct();

                    // Below the threshold, ids 5 and 15 are left out; at or above it, ids 1 and 14
                    // are left out. For example, with a threshold of 200, a count of 199 keeps id
                    // 1 but drops 5, and a count of 200 drops 1 and keeps 5.
                    if (solvedPuzzleCount < iapPackagesForNextTierLevel) {
                        if (Integer.parseInt(iapId) != 5 && Integer.parseInt(iapId) != 15) {
                            productModel.setName(name);
                            productModel.setIapId(iapId);

                            productModel.setProductId(productId);

                            productModel.setType(type);
                            productModel.setValue(value);
                            productModel.setPrice(price);
                            productModel.setPriceOff(priceOff);
                            productModel.setOrderInUi(orderInUi);
                            productModel.setIconImage(iconImage);
                            productModel.setEventValue(eventValue);
                            productModel.setEnable(enable);

                            // Keyed by product id, so a later entry with the same product id
                            // replaces an earlier one.
                            products.put(productId, productModel);
                        }
                    } else {
                        if (Integer.parseInt(iapId) != 1 && Integer.parseInt(iapId) != 14) {
                            productModel.setName(name);
                            productModel.setIapId(iapId);

                            productModel.setProductId(productId);

                            productModel.setType(type);
                            productModel.setValue(value);
                            productModel.setPrice(price);
                            productModel.setPriceOff(priceOff);
                            productModel.setOrderInUi(orderInUi);
                            productModel.setIconImage(iconImage);
                            productModel.setEventValue(eventValue);
                            productModel.setEnable(enable);

                            products.put(productId, productModel);
                        }
                    }
                }
            } catch (Exception ignored) {
                // Entries with missing or malformed fields are skipped
            }
        }

        return products;
    }

    /**
     * Copies the keys into a new HashSet; refreshProductsList depends on this concrete type when
     * it casts for setDefaultSkus.
     */
    private static HashSet<String> collectKeys(HashMap<String, IAPAdapter.IAPAdapterModel> coinProducts) {
        HashSet<String> keySet = new HashSet<>();
        Set<String> keys = coinProducts.keySet();
        for (String key : keys) {
            keySet.add(key);
        }
        return keySet;
    }

    /**
     * Scans a fresh copy of the product list in linear time and returns null when no product
     * matches.
     */
    @Nullable
    @Override
    public IAPProduct getProduct(String productId) {
        for (IAPAdapter.IAPAdapterModel product : getProducts()) {
            IAPProduct iapProduct = null;
            if (product instanceof IAPProduct) {
                iapProduct = (IAPProduct)product;
            }

            if (iapProduct != null && iapProduct.getProductId().equals(productId)) {
                return iapProduct;
            }
        }

        return null;
    }

    @Override
    public IAPProduct getAmazingPack() {
        // Not supported on this platform.
        return null;
    }

    /**
     * Does nothing on this store; the products come only from the configuration.
     */
    @Override
    public void queryInventory() {
    }

    /**
     * Always returns false, so this store never claims an activity result.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        return false;
    }

    /**
     * Reports billing as unavailable whatever the helper's state.
     */
    @Override
    public boolean isBillingAvailable() {
        return false;
    }

    /**
     * A direct map lookup; it returns null for an id that was filtered out or never configured.
     */
    public IAPProduct getProductWithId(String productId) {
        return (IAPProduct)this.productsById.get(productId);
    }

    @NonNull
    @Override
    public EventCenter getEventCenter() {
        return this.eventCenter;
    }

    /**
     * Sent on the shared default center rather than this instance's center, like the success and
     * initiated events.
     */
    public void logFailIAPtoFBEvents(IAPProduct product) {
        Bundle params = buildEventParams(product);
        EventCenter defaultCenter = EventCenter.defaultCenter();
        defaultCenter.dispatchEvent("com.alvolor.plexiword.event.iap.purchasecancelled", this, params);
    }

    public void logSuccessIAPtoFBEvents(IAPProduct product) {
        Bundle params = buildEventParams(product);
        EventCenter defaultCenter = EventCenter.defaultCenter();
        defaultCenter.dispatchEvent("com.alvolor.plexiword.event.iap.purchasesuccessful", this, params);
    }

    /**
     * Logs the failure twice, as a consume failure and as a purchase record marked
     * "consume_failed", then sends the product and reason to listeners of this instance's center.
     */
    @Override
    public void onConsumeFailed(String productId, String details) {
        IAPProduct product = this.getProductWithId(productId);
        this.analyticsManager.logFailConsumeIAP(product, details);

        HashMap<String, Object> userInfo = new HashMap();
        userInfo.put("product", product);
        userInfo.put("reason", details);

        this.analyticsManager.logPurchaseWithProductId(product.getProductId(), product.getValue(), "consume_failed", "", 0, this.user.getHardCoins());
        this.eventCenter.dispatchEvent("com.alvolor.plexiword.event.iap.consumefailed", this, userInfo);
    }

    /**
     * Credits coins only when the product is known and has a positive value. The event is still
     * sent when the product is unknown, with a null payload.
     */
    @Override
    public void onConsumeSuccessful(String productId) {
        IAPProduct product = this.getProductWithId(productId);
        if (product != null) {
            this.soundManager.playSoundCoin();
            if (product.getValue() > 0) {
                // A bonus returned for this product id is added on top. For example, a 100-coin
                // pack with a 50-coin bonus adds 150 coins and logs a campaign conversion.
                BonusIAP useBonus = RewardManager.getInstance().useBonusIAP(product.getProductId());
                if (useBonus != null) {
                    int bonusCoins = product.getValue() + useBonus.getBonusCoins();
                    this.user.addHardCoins(bonusCoins);
                    this.analyticsManager.logLocalyticsCampaignConvert("iapdeal", product.getIapId());
                } else {
                    this.user.addHardCoins(product.getValue());
                }
            }

            this.analyticsManager.logSuccessConsumeIAP(product);
        }

        this.eventCenter.dispatchEvent("com.alvolor.plexiword.event.iap.consumesuccessful", this, product);
    }

    /**
     * Failures for unknown product ids are dropped without logging.
     */
    @Override
    public void onPurchaseFailed(String productId, String userId) {
        IAPProduct product = this.getProductWithId(productId);
        if (product == null) {
            return;
        }

        this.analyticsManager.logFailIAP(product, "");
        this.analyticsManager.logPurchaseWithProductId(product.getProductId(), product.getValue(), "abort", "", 0, this.user.getHardCoins());
        this.logFailIAPtoFBEvents(product);
    }

    /**
     * Consumption is requested first, and the coins arrive later through onConsumeSuccessful; this
     * method only records analytics.
     */
    @Override
    public void onPurchaseSucceed(String productId, String userId) {

        this.iapHelper.consume(productId);

        IAPProduct product = this.getProductWithId(productId);

        Double value = Double.parseDouble(product.getEventValue());
        // Multiplies the event value by 1000 before truncating; an event value of "1.99" gives
        // 1990.
        Double usdCents = value.doubleValue()*1000;

        this.analyticsManager.logSuccessIAP(product, userId);

        this.analyticsManager.logPurchaseWithProductId(product.getProductId(), product.getValue(), "success", "", usdCents.intValue(), this.user.getHardCoins());
        this.analyticsManager.logLifeTimeValueEvent("iap", usdCents.intValue());
        this.logSuccessIAPtoFBEvents(product);
    }

    @Override
    public void handleOnStart() {
        iapHelper.handleOnStart();
    }

    @Override
    public void handleOnResume() {
        iapHelper.handleOnResume();
    }

    @NonNull
    @Override
    public ArrayList<IAPAdapter.IAPAdapterModel> getProducts() {
        return new ArrayList<IAPAdapter.IAPAdapterModel>(this.productsById.values());
    }

    /**
     * Starts the helper purchase, logs an "attempt" with the current coin balance and sends the
     * initiated event. It always returns false, and the outcome arrives only through the listener
     * callbacks.
     */
    @Override
    public boolean purchaseProduct(@NonNull IAPProduct product) {
        Log.v("Amazon IAB", "sku: "+product.getProductId());

        String mSku = product.getProductId();

        iapHelper.purchase(mSku);

        Bundle params = this.buildEventParams(product);
        this.analyticsManager.logPurchaseWithProductId(product.getProductId(), product.getValue(), "attempt", "", 0, this.user.getHardCoins());

        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.iap.purchaseinitiated", this, params);

        return false;
    }

    @Override
    public long getRemainingTimeForStarterPack() {
        return 0;
    }

    @Override
    public boolean isOpenedWithInsufficientCoins() {
        return this.openedWithInsufficientCoins;
    }

    @Override
    public void openWithInsufficientCoins(boolean openWithInsufficient) {
        this.openedWithInsufficientCoins = openWithInsufficient;
    }

    @Override
    public void setActivity(@NonNull Activity activity) {
        // Held weakly so this manager does not keep the activity from being collected.
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setGameHandler(@NonNull GameHandler gameHandler) {
        this.gameHandler = gameHandler;
    }

    /**
     * Rebuilds the product map and SKU set from the current configuration, and returns early if no
     * configuration has been set yet.
     */
    @Override
    public void refreshProductsList() {
        if (this.plexiwordConfig == null) return;

        this.productsById.clear();
        this.skuSet.clear();

        int iapClassicLevelForNextTier;
        try {
            JSONObject gameConfig = gameHandler.getGameConfig().getGameConfigs();
            iapClassicLevelForNextTier = gameConfig.getInt("iapClassicLevelForNextTier");
        } catch (JSONException e) {
            // Falls back to a threshold of 200 when the game configuration lacks the key or holds
            // a non-integer value.
            iapClassicLevelForNextTier = 200;
        }

        // Adds one to the solved classic puzzles, so 199 solved counts as 200 and reaches the
        // default next tier.
        int solvedPuzzleCount = gameHandler.getThemedPuzzleHandler().getSolvedPuzzlesForTheme("classic").size() + 1;

        productsById = parseCoinProducts(plexiwordConfig, solvedPuzzleCount, iapClassicLevelForNextTier);

        skuSet = collectKeys(productsById);

        // The cast holds because collectKeys always returns a HashSet.
        iapHelper.setDefaultSkus((HashSet<String>)skuSet);
    }

    @Override
    public void setConfig(@NonNull PlexiwordConfig config) {
        // Rebuilds the products at once, which needs the game handler to be set already.
        this.plexiwordConfig = config;
        refreshProductsList();
    }

    @Override
    public void setAnalyticsManager(@NonNull AnalyticsManager analytics) {
        this.analyticsManager = analytics;
    }

    @Override
    public void setSoundManager(@NonNull PlexiwordSoundManager soundManager) {
        this.soundManager = soundManager;
    }

    @Override
    public void setUser(@NonNull User user) {
        this.user = user;
    }
}
