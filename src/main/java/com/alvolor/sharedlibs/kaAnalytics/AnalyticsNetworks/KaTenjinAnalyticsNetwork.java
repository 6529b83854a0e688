/*
 * Reports purchase-success events to Tenjin as transactions and ignores all other events. The
 * constructor stores the config's release key in releaseApiKey and keeps the context. When the
 * network is enabled it connects at construction and again on each activity resume. Each call
 * fetches the SDK through TenjinSDK.getInstance with the stored context and key, and consent
 * changes map to opt-in or opt-out.
 */
package com.alvolor.sharedlibs.kaAnalytics.AnalyticsNetworks;

import android.app.Activity;
import android.content.Context;

import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetwork;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkConfigData;
import com.alvolor.sharedlibs.kaAnalytics.KaAnalyticsNetworkType;
import com.alvolor.sharedlibs.kaAnalytics.KaEvent;
import com.tenjin.android.TenjinSDK;

import java.util.HashMap;

public class KaTenjinAnalyticsNetwork extends KaAnalyticsNetwork {

    /**
     * Kept for the getInstance calls in logEvent and updateUserDidProvideConsent; onResume uses
     * the activity instead.
     */
    private Context context;

    public KaTenjinAnalyticsNetwork(KaAnalyticsNetworkConfigData kaAnalyticsNetworkConfigData, Context context) {
        networkName = kaAnalyticsNetworkConfigData.networkName;
        isNetworkEnabled = kaAnalyticsNetworkConfigData.isNetworkEnabled;
        releaseApiKey = kaAnalyticsNetworkConfigData.releaseKey;
        networkType = KaAnalyticsNetworkType.ANALYTICS_NETWORK_TENJIN;
        this.context = context;

        if (isNetworkEnabled) {
            initTenjin(context);
        }
    }

    /**
     * Connects and then sets the app store to Google Play, and runs both at construction and on
     * every resume.
     */
    private void initTenjin(Context context) {
        TenjinSDK.getInstance(context, releaseApiKey).connect();
        TenjinSDK.getInstance(context, releaseApiKey).setAppStore(TenjinSDK.AppStoreType.googleplay);
    }

    @Override
    public void logEvent(KaEvent kaEvent) {

        /** @brief check kaEvent metrics */
        HashMap<String, String> eventData = kaEvent.getMetricsData();
        switch(kaEvent.evntName){
            // Only this event name is handled, and its fields are read from the metrics map under
            // fixed keys.
            case  "com.alvolor.plexiword.event.iap.purchasesuccessful":

                String productId = eventData.get("product_id");
                String currencyCode = eventData.get("currency");
                String quantity = eventData.get("quantity");
                String unitPrice = eventData.get("unit_price");

                String purchaseData = eventData.get("purchase_data");
                String signature = eventData.get("data_signature");

                // Quantity "2" becomes 2 and unit price "0.99" becomes 0.99. A missing or
                // non-numeric quantity makes parseInt throw NumberFormatException, and a missing
                // price makes parseDouble throw NullPointerException.
                int quantityValue = Integer.parseInt(quantity);
                double unitPriceValue = Double.parseDouble(unitPrice);

                // The arguments are passed in this order: product id, currency, quantity, unit
                // price, purchase data and signature.
                TenjinSDK.getInstance(context, releaseApiKey).transaction(
                        productId,
                        currencyCode,
                        quantityValue,
                        unitPriceValue,
                        purchaseData,
                        signature
                );
                break;

            default:
                break;
        }
    }

    @Override
    public void doSomethingWithEvent(KaEvent kaEvent) {

    }

    @Override
    public void logScreenDidAppear(String screenName) {

    }

    @Override
    public void onResume(Activity activity) {
        // The connect and store setup run again on every resume, using the resumed activity as the
        // context.
        if (isNetworkEnabled) {
            initTenjin(activity);
        }
    }

    @Override
    public void updateUserDidProvideConsent(boolean userConsent) {
        // true calls optIn and false calls optOut; this does not depend on isNetworkEnabled.
        if (userConsent) TenjinSDK.getInstance(context, releaseApiKey).optIn();
        else TenjinSDK.getInstance(context, releaseApiKey).optOut();
    }
}
