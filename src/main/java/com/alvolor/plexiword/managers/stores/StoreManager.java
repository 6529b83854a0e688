/*
 * Connects the game's in-app coin store to the Google Play billing layer wrapped by
 * BillingHandler, and records each purchase's effects on the user and in analytics. Coin products
 * are parsed from the config into a list; getProducts filters that list for display, and
 * findProductById searches all of it for the billing callbacks. A purchase starts in
 * purchaseProduct and finishes in onPurchaseSucceed or onPurchaseFailed. A successful purchase is
 * then consumed, and the coins are credited in onConsumeSucceed; inventory loads and consumes
 * already-owned purchases the same way. Collaborators such as the user, config and analytics are
 * set through setters, and setConfig must run before setActivity so the inventory query has SKUs.
 * Consume events go out on this manager's own EventCenter, while purchase and inventory events use
 * EventCenter.defaultCenter().
 */
package com.alvolor.plexiword.managers.stores;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.interfaces.StoreInterface;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.plexiword.models.BonusIAP;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.accountmanager.KaAccountManager;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.purchasing.googleplay.billing.BillingHandler;
import com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners.InventoryLoadListener;
import com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners.ProductConsumptionListener;
import com.alvolor.sharedlibs.purchasing.googleplay.listeners.custom_listeners.ProductPurchaseListener;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;

/**
 * Store Manager handles everything related to in-apps
 * to make it run properly certain things have to be set
 * including appContext, gameHandler, user, applicationContext,
 * config, analytics, and more
 */
public class StoreManager implements KaAccountManager.KaOnAccountsUpdateListener, StoreInterface, EventListener, ProductConsumptionListener, ProductPurchaseListener, InventoryLoadListener {

    /**
     * Key of the intent extra that handleActivityResult reads; if the extra is present, the result
     * is treated as an in-app purchase result.
     */
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final int RC_REQUEST = 19121;

    /**
     * Application context used for UserDefaults reads and writes and for toasts, so neither
     * depends on an activity.
     */
    @NonNull private final Context appContext;
    @NonNull private final Application application;

    private User user;
    private PlexiwordConfig config;

    /**
     * Held weakly so the manager does not keep a finished activity alive; it is replaced on every
     * setActivity call.
     */
    @NonNull private WeakReference<Activity> activityRef;

    private GameHandler gameHandler;
    private PlexiwordSoundManager soundManager;
    private AnalyticsManager analyticsManager;

    /**
     * Product id of the purchase in flight: set before buy is called and cleared by both purchase
     * callbacks, and onPurchaseFailed falls back to it when it needs an id.
     */
    private String pendingProductId = null;
    /**
     * Payload of the last purchase whose buy call returned without an exception;
     * handleActivityResult compares it with the returned developerPayload.
     */
    private String pendingPayload = "";

    /**
     * All enabled coin products from the config; findProductById searches this whole list, while
     * getProducts returns a filtered copy.
     */
    private ArrayList<IAPProduct> products = new ArrayList<>();

    // Events
    private EventCenter eventCenter = null;

    // Whether the store was opened because the user had insufficient coins
    public boolean isOpenedWithInsufficientCoins = false;
    /* true if billing is set up and false otherwise */
    public boolean isBillingAvailable;
    /**
     * Set by initBilling; handleOnResume and onAccountsUpdated check it so they do not start a
     * second initialization.
     */
    public boolean isBillingSettingUp = false;

    /**
     * Billing is initialized at once, before the user, config or analytics are set, so these must
     * be injected through the setters before any purchase or callback path runs.
     */
    public StoreManager(@NonNull Application application) {
        this.appContext = application.getApplicationContext();
        this.application = application;

        // Carries the consume-success and consume-failure events; purchase events are dispatched
        // on EventCenter.defaultCenter() instead.
        this.eventCenter = new EventCenter();
        activityRef = new WeakReference<>(null);

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        initBilling(application, base64EncodedPublicKey);
    }

    /**
     * Builds a new payload for each purchase: 20 characters from a 62-symbol alphabet picked with
     * SecureRandom, about 119 bits of randomness.
     */
    @NonNull
    private static String generateRandomString() {
        char[] possibleChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
        SecureRandom random = new SecureRandom();
        StringBuilder randomString = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            randomString.append(possibleChars[random.nextInt(possibleChars.length)]);
        }
        String payload = randomString.toString();
        return payload;
    }

    /**
     * Shared payload for the purchase-initiated, purchase-successful and purchase-cancelled
     * events: a nested bundle holding a fixed currency code, the product id and the name, plus the
     * product's eventValue string.
     */
    @NonNull
    private Bundle buildProductBundle(@NonNull IAPProduct product) {
        Bundle bundle = new Bundle();

        Bundle appEventsInfo = new Bundle();
        appEventsInfo.putString("fb_currency", "USD");
        appEventsInfo.putString("productId", product.getProductId());
        appEventsInfo.putString("productName", product.getName());
        bundle.putBundle("appEventsInfo", appEventsInfo);

        bundle.putString("eventValue", product.getEventValue());
        return bundle;
    }

    /**
     * Linear search that returns the first product whose id matches, or null; it ignores the
     * display filters, so products hidden in the store still resolve in the billing callbacks.
     */
    @Nullable
    private IAPProduct findProductById(String productId) {
        for (IAPProduct product : products) {
            if (product.getProductId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Returns null only when config is null; otherwise it returns a list, which may be empty. Each
     * entry of the iaps object is read separately, so an entry with a missing or mistyped field
     * throws JSONException and only that entry is skipped.
     */
    @Nullable
    private static ArrayList<IAPProduct> parseProducts(PlexiwordConfig config) {
        ArrayList<IAPProduct> list = new ArrayList<>();

        if (config == null) {
            return null;
        }

        JSONObject iaps = config.getIaps();
        for (Iterator<String> iter = iaps.keys(); iter.hasNext(); ) {
            String key = iter.next();
            try {
                JSONObject jsonValue = (JSONObject) iaps.get(key);

                String id = jsonValue.getString("id");
                String name = jsonValue.getString("name");
                String productId = jsonValue.getString("productID");
                IAPProduct.IAPType type = IAPProduct.getType(jsonValue.getInt("type"));
                int value = jsonValue.getInt("value");
                String price = jsonValue.getString("price");
                int priceOff = jsonValue.getInt("priceOff");
                int orderInUI = jsonValue.getInt("orderInUI");
                String iconImage = jsonValue.getString("iconImage");

                String eventValue = jsonValue.getString("eventValue");
                int enable = jsonValue.getInt("enable");

                // Only enabled coin products are kept, and id 18 is left out even when it is
                // enabled; unlike getNoAdsIap, this path also requires iconImage.
                if (type == IAPProduct.IAPType.COIN && enable != 0) {
                    IAPProduct newProduct = new IAPProduct();

                    if (Integer.parseInt(id) != 18) {
                        newProduct.setName(name);
                        newProduct.setIapId(id);
                        newProduct.setProductId(productId);
                        newProduct.setType(type);
                        newProduct.setValue(value);
                        newProduct.setPrice(price);
                        newProduct.setPriceOff(priceOff);
                        newProduct.setOrderInUi(orderInUI);
                        newProduct.setIconImage(iconImage);

                        newProduct.setEventValue(eventValue);
                        newProduct.setEnable(enable);

                        list.add(newProduct);
                    }
                }

            } catch (JSONException e) {
                continue;
            }
        }

        return list;
    }

    private void initBilling(@NonNull Application application, @NonNull String base64EncodedPublicKey) {
        // The flag is raised before the shared instance is created, so an account or resume
        // callback that arrives during setup does not start another initialization.
        isBillingSettingUp = true;
        BillingHandler.initializeSharedInstance(application, base64EncodedPublicKey);
    }

    /**
     * Returns non-consumable no-ads IAPProduct from store
     * @return IAPProduct instance for no-ads product
     */
    @Nullable
    public IAPProduct getNoAdsIap() {
        // Returns null only when there is no config. Otherwise a product object is always
        // returned, empty if no entry has id 13; if several entries match, each later one
        // overwrites the fields set by the earlier one.
        if (config == null) {
            return null;
        }

        JSONObject iaps = config.getIaps();
        Iterator<String> it = iaps.keys();
        IAPProduct iapItem = new IAPProduct();

        while (it.hasNext()) {
            String key = it.next();
            try {
                JSONObject jsonValue = (JSONObject) iaps.get(key);

                String id = jsonValue.getString("id");
                String name = jsonValue.getString("name");
                String productId = jsonValue.getString("productID");
                IAPProduct.IAPType type = IAPProduct.getType(jsonValue.getInt("type"));
                int value = jsonValue.getInt("value");
                String price = jsonValue.getString("price");
                int priceOff = jsonValue.getInt("priceOff");
                int orderInUI = jsonValue.getInt("orderInUI");
                String eventValue = jsonValue.getString("eventValue");
                int enable = jsonValue.getInt("enable");

                // no ads
                if (Integer.parseInt(id) == 13) {
                    iapItem.setName(name);
                    iapItem.setIapId(id);
                    iapItem.setProductId(productId);
                    iapItem.setType(type);
                    iapItem.setValue(value);
                    iapItem.setPrice(price);
                    iapItem.setPriceOff(priceOff);
                    iapItem.setOrderInUi(orderInUI);

                    iapItem.setEventValue(eventValue);
                    iapItem.setEnable(enable);
                }

            } catch (JSONException e) {
                // A bad entry is logged and the loop moves on to the next key.
                Log.e("noAds", e.getMessage());
            }
        }

        return iapItem;
    }

    /**
     * return an IAPProduct instance with a matching productId
     * @return an IAPProduct instance with a matching productId otherwise null
     */
    @Override
    @Nullable
    public IAPProduct getProduct(String productId) {
        // Goes through getProducts, so a product that is currently hidden returns null here even
        // though findProductById would find it.
        for (IAPAdapter.IAPAdapterModel adapterModel: getProducts()) {
            IAPProduct iap = null;
            if (adapterModel instanceof IAPProduct)
                iap = (IAPProduct) adapterModel;
            if ((iap != null) && iap.getProductId().equals(productId))
                return iap;
        }
        return null;
    }

    /**
     * Returns a list of adapter models
     * @return list of adapter models which may include starter pack
     */
    @Override
    @NonNull
    public ArrayList<IAPAdapter.IAPAdapterModel> getProducts() {
        // Used when the key is missing. This method reads both config and user, so setConfig and
        // setUser must have run first.
        int iapPuzzleNumToDisplay = 9999;
        try {
            iapPuzzleNumToDisplay = config.getGameConfigs().getInt("show25IAPPuzzleNum");
        } catch (JSONException e) {
        }

        ArrayList<IAPAdapter.IAPAdapterModel> iaps = new ArrayList<>();

        // The starter pack is dropped only when all three conditions hold. With the default
        // threshold of 9999, a user with 40 solved classic puzzles loses the pack once it has
        // expired or been bought. Checking the remaining time here also starts the promo clock the
        // first time a starter pack is evaluated.
        for (IAPProduct product : this.products) {
            // Starter pack is skipped when expired or purchased while too few puzzles are solved
            if (product.isStarterPack()
                    && (getRemainingTimeForStarterPack() <= 0 || isStarterPackPurchased())
                    && iapPuzzleNumToDisplay > user.getSolvedPuzzles("classic").size()) {
                continue;
            }

            if (product.getIapId().equals("1")) {
                int hideOneDollarIAPPuzzleNum = 0;
                try {
                    hideOneDollarIAPPuzzleNum = config.getGameConfigs().getInt("hideOneDollarIAPPuzzleNum");
                } catch (JSONException e) {
                    Log.e("StoreManager", e.getMessage());
                }

                // Example: with hideOneDollarIAPPuzzleNum 5, a user with 4 solved puzzles gives 4
                // + 1 <= 5, so the item is hidden; with 5 solved it is shown. If the key is
                // missing the threshold stays 0, and the item is never hidden.
                if (user.getSolvedPuzzles("classic").size() + 1 <= hideOneDollarIAPPuzzleNum) {
                    // We hide the first dollar purchase option.
                    continue;
                }
            }

            iaps.add(product);
        }

        return iaps;
    }

    @Override
    public long getRemainingTimeForStarterPack() {
        // Default limit, used when the config key is missing.
        int starterPackTimeLimitHrs = 6;
        try {
            starterPackTimeLimitHrs = config.getGameConfigs().getInt("starterPackTimeLimitHrs");
        } catch (JSONException e) {
        }

        long starterPackPromoStart = UserDefaults.getLong(appContext, "starterPackPromoStart");
        // The first call stores the current time as the promo start and returns the full window,
        // for example 6 hours = 21,600,000 ms. Later calls subtract the elapsed time: after 2
        // hours the result is 14,400,000 ms, and after the window ends it turns negative, which
        // getProducts treats as expired.
        if (starterPackPromoStart <= 0) {
            starterPackPromoStart = System.currentTimeMillis();
            UserDefaults.putLong(appContext, "starterPackPromoStart", starterPackPromoStart);
            return TimeUnit.HOURS.toMillis(starterPackTimeLimitHrs);
        } else {
            return TimeUnit.HOURS.toMillis(starterPackTimeLimitHrs) - (System.currentTimeMillis() - starterPackPromoStart);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        Log.i("StoreManager", "handling activity result");

        // Stays empty when the purchase data cannot be parsed or has no developerPayload.
        String validationString = "";
        boolean isInAppPurchaseIntent = false;
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (purchaseData != null) {
            isInAppPurchaseIntent = true;
        }

        if (isInAppPurchaseIntent) {
            JSONObject data_json = null;
            try {
                data_json = new JSONObject(purchaseData);
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }

            if (data_json != null) {
                try {
                    validationString = data_json.getString("developerPayload");
                } catch (JSONException e) {
                    Log.printStackTrace(e);
                }
            }

            // The result is forwarded only if billing is initialized, but the payload check below
            // runs in either case.
            if (BillingHandler.getSharedInstance() != null) {
                BillingHandler.getSharedInstance().onActivityResult(requestCode, resultCode, data);
            }

            // Check if purchase payload is legitimate
            if (this.pendingPayload.equals(validationString)) {
                Toast.makeText(this.appContext, "IAP Validation succeeded!", Toast.LENGTH_SHORT).show();
            } else {
                if (AppInfo.debuggable()) {
                    Toast.makeText(this.appContext, String.format("IAP Validation failed! %s != %s", this.pendingPayload, validationString), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Returns true for every intent, purchase or not.
        return true;
    }

    @Override
    public void handleOnResume() {
        // Retries initialization on resume when billing is not flagged as available and no setup
        // is flagged as in progress.
        if (!isBillingAvailable && !isBillingSettingUp) {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            initBilling(this.application, base64EncodedPublicKey);
        }
    }

    @Override
    public void handleOnStart() {
        Log.i("StoreManager", "handling onStart");
        Log.i("StoreManager", "onStart handled");
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Initialization starts only when exactly one account is reported and no setup is in
        // progress.
        if (accounts.length == 1 && !isBillingSettingUp) {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            initBilling(this.application, base64EncodedPublicKey);
        }
    }

    @Override
    public void onConsumeFailed(@NonNull String productId, @NonNull Exception exception) {
        // The purchase log needs a known product. logFailConsumeIAP and the event below receive
        // null when the id is not in the list.
        IAPProduct product = findProductById(productId);
        if (product != null) {
            analyticsManager.logPurchaseWithProductId(product.getProductId(), product.getValue(), "consume_failed", "", 0, user.getHardCoins());
        }
        analyticsManager.logFailConsumeIAP(findProductById(productId), exception.getMessage());
        Map<String, Object> params = new HashMap<>();
        params.put("product", findProductById(productId));
        params.put("reason", exception.getMessage());
        // Dispatched on this manager's own event center, not the default one.
        eventCenter.dispatchEvent("com.alvolor.plexiword.event.iap.consumefailed", this, params);
    }

    @Override
    public void onConsumeSucceed(@NonNull String productId, @NonNull String orderId) {
        IAPProduct product = findProductById(productId);
        IAPProduct amazingPackProduct = getAmazingPack();
        // When the id matches the amazing pack, that product replaces the list lookup.
        if (amazingPackProduct != null && productId.equals(amazingPackProduct.getProductId())) {
            product = amazingPackProduct;
        }

        if (product != null) {
            this.analyticsManager.logSuccessIAP(product, orderId);

            int value = product.getValue();
            // eventValue is scaled by 1000 for analytics: "0.99" becomes 990.0, which the int
            // casts below turn into 990.
            double doubleValue = Double.parseDouble(product.getEventValue()) * 1000.0;

            if (product.isStarterPack()) {
                UserDefaults.putBoolean(appContext, "startPackPurchased", true);
            }

            // Coins are credited only for a positive value. A bonus taken from RewardManager for
            // this product is added on top, so a value of 100 with a 20-coin bonus credits 120.
            if (value > 0) {
                BonusIAP bonus = RewardManager.getInstance().useBonusIAP(product.getProductId());
                if (bonus != null) {
                    int coinValue = bonus.getBonusCoins() + product.getValue();
                    this.user.addHardCoins(coinValue);
                    this.analyticsManager.logLocalyticsCampaignConvert("iapdeal", product.getIapId());
                } else {
                    this.user.addHardCoins(product.getValue());
                }
                if (amazingPackProduct != null && product.getIapId().equals(amazingPackProduct.getIapId())) {
                    this.user.oneTimeOfferPurchased();
                }

            }

            this.analyticsManager.logPurchaseWithProductId(product.getProductId(), product.getValue(), "consume_success", "", (int) doubleValue, this.user.getHardCoins());
            this.analyticsManager.logLifeTimeValueEvent("iap", (int) doubleValue);

            // BigDecimal is built from the string so decimal amounts such as "0.99" are added
            // exactly, without binary rounding.
            this.user.mLifetimeValueFromInAppPurchases = this.user.mLifetimeValueFromInAppPurchases.add(new BigDecimal(product.getEventValue()));
            this.user.mLastInAppPurchaseAmount = this.user.mLastInAppPurchaseAmount.add(new BigDecimal(product.getEventValue()));
            this.user.mLastInAppPurchaseDate = new Date();

            this.user.logInAppPurchase(this.user.mLastInAppPurchaseDate, Double.parseDouble(product.getEventValue()));
            this.analyticsManager.logSuccessConsumeIAP(product);
            // Saved once, after all of the user's coin and purchase fields have been updated.
            this.user.saveGameState();
        }

        // Dispatched even when the product is unknown, in which case the payload is null.
        eventCenter.dispatchEvent("com.alvolor.plexiword.event.iap.consumesuccessful", this, product);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // A config update rebuilds the product list from the current config.
        if (event.getName().equals("com.alvolor.plexiword.EVENT_CONFIG_UPDATED")) {
            this.refreshProductsList();
        }
    }

    @Override
    public void onInventoryLoaded(@NonNull Inventory.Products products) {
        // Every owned in-app purchase is consumed, and each result arrives in onConsumeSucceed or
        // onConsumeFailed. Coins for purchases left unconsumed earlier are credited there.
        if (BillingHandler.getSharedInstance() != null) {
            Inventory.Product product = products.get("inapp");
            List<Purchase> purchaseList = product.getPurchases();

            for (Purchase purchase : purchaseList) {
                BillingHandler.getSharedInstance().consume(purchase.token, purchase.sku, this);
            }
        }

        // Dispatched whether or not billing exists, and without waiting for the consume calls
        // above to finish.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.iap.restorablecheckfinished");
    }

    @Override
    public void onPurchaseFailed(@NonNull String productId, int requestCode,  @NonNull Exception exception) {
        // The failure is logged against the pending id only when a purchase was in flight; a null
        // exception message is logged as an empty string.
        if (this.pendingProductId != null) {
            String exceptionMessage;
            if (exception.getMessage() == null) {
                exceptionMessage = "";
            } else {
                exceptionMessage = exception.getMessage();
            }

            this.analyticsManager.logFailIAP(findProductById(this.pendingProductId), exceptionMessage);
        }

        IAPProduct product = null;
        // The id from the callback is preferred, and the pending id is used only when the callback
        // id is null.
        if (productId != null) {
            product = findProductById(productId);
        } else {
            product = findProductById(this.pendingProductId);
        }

        IAPProduct amazingPackProduct = getAmazingPack();
        if (amazingPackProduct != null && productId.equals(amazingPackProduct.getProductId())) {
            product = amazingPackProduct;
        }

        String logProductId = "";
        int logProductValue = 0;
        // The cancelled event needs a resolved product; otherwise only the abort log is written,
        // under the pending id.
        if (product != null) {
            Bundle bundle = this.buildProductBundle(product);
            logProductId = product.getProductId();
            logProductValue = product.getValue();
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.iap.purchasecancelled", this, bundle);
        } else {
            logProductId = this.pendingProductId;
        }

        this.analyticsManager.logPurchaseWithProductId(logProductId, logProductValue, "abort", "", 0, this.user.getHardCoins());
        // Cleared so that a later failure is not logged against this purchase.
        this.pendingProductId = null;
    }

    @Override
    public void onPurchaseSucceed(@NonNull Purchase purchase, @NonNull String purchaseJsonString) {
        if (BillingHandler.getSharedInstance() != null) {
            // Consumption starts first. The coins are credited later in onConsumeSucceed, not in
            // this method. purchaseJsonString is passed in the position of the SKU and is compared
            // with product ids below.
            BillingHandler.getSharedInstance().consume(purchase.token, purchaseJsonString, this);
        }

        IAPProduct amazingPackProduct = getAmazingPack();
        if (amazingPackProduct != null && purchaseJsonString.equals(amazingPackProduct.getProductId())) {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.amazingpack.purchased", Integer.valueOf(amazingPackProduct.getValue()));
        }

        this.pendingProductId = null;
        IAPProduct product = findProductById(purchaseJsonString);
        // The starter-pack flag is also set in onConsumeSucceed, so either path marks the pack as
        // bought.
        if (product != null && product.isStarterPack()) {
            UserDefaults.putBoolean(appContext, "startPackPurchased", true);
        }

        IAPProduct fetchedProduct = null;
        if (amazingPackProduct != null && purchaseJsonString.equals(amazingPackProduct.getProductId())) {
            fetchedProduct = amazingPackProduct;
        } else {
            fetchedProduct = product;
        }

        if (fetchedProduct != null) {
           // The same scaling by 1000 as in onConsumeSucceed.
           double doubleValue = Double.parseDouble(fetchedProduct.getEventValue()) * 1000.0;
            if (doubleValue == 17000.0) {
                KaErrorLog.getSharedInstance().logError("EventValue Error", "EventValue : " + doubleValue + ", " + fetchedProduct.getEventValue());
            }

            Bundle bundle = this.buildProductBundle(fetchedProduct);
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.iap.purchasesuccessful", this, bundle);

            //We log product specific game events thru analyticsManager;
            this.analyticsManager.logSuccessIAP(fetchedProduct, purchase.orderId);
            this.analyticsManager.logIAPTransaction(fetchedProduct, purchase);
            this.analyticsManager.logLifeTimeValueEvent("iap", (int) doubleValue);
            this.analyticsManager.logPurchaseWithProductId(fetchedProduct.getProductId(), fetchedProduct.getValue(), "success", "", (int) doubleValue, this.user.getHardCoins());

            this.user.mLifetimeValueFromInAppPurchases = this.user.mLifetimeValueFromInAppPurchases.add(new BigDecimal(fetchedProduct.getEventValue()));
            this.user.mLastInAppPurchaseAmount = this.user.mLastInAppPurchaseAmount.add(new BigDecimal(fetchedProduct.getEventValue()));
            // The purchase's own time is used as the date, not the current time.
            this.user.mLastInAppPurchaseDate = new Date(purchase.time);

            this.user.logInAppPurchase(this.user.mLastInAppPurchaseDate, Double.parseDouble(fetchedProduct.getEventValue()));
            this.user.saveGameState();
        }
    }

    /**
     * @return false if the purchase attempt was unsuccessful
     */
    @Override
    public boolean purchaseProduct(@NonNull IAPProduct product) {
        // Without a billing instance nothing is recorded, and false is returned.
        if (BillingHandler.getSharedInstance() == null) {
            return false;
        }

        // Set before buy so that a failure callback fired during the call can still resolve the
        // product.
        this.pendingProductId = product.getProductId();
        Log.d("StoreManager", "product : X" + product.getProductId() + "X");

        // random string as a developer payload to validate the purchase
        String payload = StoreManager.generateRandomString();
        try {
            BillingHandler.getSharedInstance().buy(product.getProductId(), payload, this);
        } catch (IllegalStateException e) {
            Log.printStackTrace(e);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                KaAccountManager.addAccount();
            }
            return false;
        }

        // Stored only after buy has accepted the request, so handleActivityResult compares against
        // this attempt's payload.
        this.pendingPayload = payload;

        this.analyticsManager.logAttemptIAP(product);
        this.analyticsManager.logPurchaseWithProductId(product.getProductId(), product.getValue(), "attempt", "", 0, this.user.getHardCoins());

        Bundle bundle = this.buildProductBundle(product);
        // Announced on the default event center after the attempt has been logged.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.iap.purchaseinitiated", this, bundle);
        return true;
    }

    @Override
    public void queryInventory() {
    }

    @Override
    public void refreshProductsList() {
        // Checked because parseProducts can return null and that result is stored in this field.
        if (this.products != null) {
            this.products.clear();
        }

        try {
            this.gameHandler.getGameConfig().getGameConfigs().getInt("iapClassicLevelForNextTier");
        } catch (JSONException e) {
        }

        // The old list is replaced by a newly parsed one, so callers holding the earlier list keep
        // stale contents.
        this.products = StoreManager.parseProducts(this.config);
    }

    @Override
    public void setActivity(@NonNull Activity activity) {
        // The product list must already be filled by setConfig, or the inventory query gets no
        // SKUs. Each call starts a new checkout on the given activity and reloads the inventory,
        // which leads to consuming any owned purchases again.
        this.activityRef = new WeakReference<>(activity);
        if (BillingHandler.getSharedInstance() == null) {
            Log.e("StoreManager", "BillingHandler not initialized");
            return;
        }
        BillingHandler.getSharedInstance().startCheckout(activity);

        List<String> skuList = new ArrayList<>();
        for (IAPProduct product : this.products) {
            skuList.add(product.getProductId());
        }
        BillingHandler.getSharedInstance().loadInventory(skuList, this);
    }

    @Override
    public void setAnalyticsManager(@NonNull AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void setConfig(@NonNull PlexiwordConfig config) {
        // Unregisters from the previous config so that updates to a replaced config no longer
        // trigger a refresh here.
        if (this.config != null) {
            this.config.removeListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
        }

        this.config = config;
        this.config.addListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
        // The list is rebuilt at once, not only on the next update event.
        this.refreshProductsList();
    }

    @Override
    public void setGameHandler(@NonNull GameHandler gameHandler) {
        this.gameHandler = gameHandler;
    }

    @Override
    public void setSoundManager(@NonNull PlexiwordSoundManager soundManager) {
        this.soundManager = soundManager;
    }

    @Override
    public void setUser(@NonNull User user) {
        this.user = user;
    }

    private boolean isStarterPackPurchased() {
        // Reads the flag that both purchase-success paths set, using the same key.
        return UserDefaults.getBoolean(appContext, "startPackPurchased");
    }

    // Events
    // ==================================
    @NonNull
    @Override
    public EventCenter getEventCenter() {
        return eventCenter;
    }

    // Amazing Deal methods
    // ==================================
    @Nullable
    @Override
    public IAPProduct getAmazingPack() {
        return null;
    }

    // Utility
    // ==================================

    @Override
    public boolean isBillingAvailable() {
        return isBillingAvailable;
    }

    @Override
    public boolean isOpenedWithInsufficientCoins() {
        return isOpenedWithInsufficientCoins;
    }

    @Override
    public void openWithInsufficientCoins(boolean bool) {
        // Only records the flag; the store UI reads it back through isOpenedWithInsufficientCoins.
        isOpenedWithInsufficientCoins = bool;
    }
}
