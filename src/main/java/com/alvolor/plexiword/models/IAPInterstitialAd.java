/*
 * Holds one interstitial-ad entry for the in-app purchase list and exposes it to the adapter
 * through IAPAdapter.IAPAdapterModel. Each string setter replaces null with a default and logs an
 * error, so the annotated getters never return null. The adapter-facing methods map stored fields
 * onto display roles: price becomes the button text, name the title, iconImage the icon key and
 * orderInUi the order. Availability is derived from value, while title visibility and the
 * starter-pack flag are fixed false and the subtitle is empty.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

public class IAPInterstitialAd implements IAPAdapter.IAPAdapterModel {

    private static final String TAG = "IAPInterstitialAd";

    /**
     * Only read by isAvailable and getValue here; zero is the one value that marks the entry
     * unavailable.
     */
    private int value = 0;
    /**
     * Kept as a raw int and handed back unchanged by isEnabled, so callers decide what counts as
     * enabled.
     */
    private int enable = 0;

    /**
     * Reported to the adapter through getOrder; the setter accepts any int, including negatives.
     */
    private int orderInUi = 0;

    /**
     * Defaults to the text "0", so the button shows "0" until a price is set.
     */
    @NonNull
    private String price = "0";
    @NonNull
    private String iconImage = "";
    @NonNull
    private String eventValue = "";
    @NonNull
    private String id = "";
    @NonNull
    private String name = "";
    @NonNull
    private String productId = "";
    /**
     * Fixed to INTERSTITIAL_AD by default and used again as the fallback when setType receives
     * null.
     */
    @NonNull
    private IAPProduct.IAPType type = IAPProduct.IAPType.INTERSTITIAL_AD;


    public void setEventValue(@Nullable String eventValue) {
        if (eventValue == null) {
            Log.e(TAG, "tried to set IAP Event Value to null. transformed into an empty string.");
            this.eventValue = "";
        } else {
            this.eventValue = eventValue;
        }
    }

    public void setIconImage(@Nullable String iconImage) {
        if (iconImage == null) {
            Log.e(TAG, "tried to set IAP Icon Image to null. transformed into an empty string.");
            this.iconImage = "";
        } else {
            this.iconImage = iconImage;
        }
    }

    public void setId(@Nullable String id) {
        if (id == null) {
            Log.e(TAG, "tried to set IAP ID to null. transformed into an empty string.");
            this.id = "";
        } else {
            this.id = id;
        }
    }

    public void setName(@Nullable String name) {
        if (name == null) {
            Log.e(TAG, "tried to set IAP Name to null. transformed into an empty string.");
            this.name = "";
        } else {
            this.name = name;
        }
    }

    /**
     * Unlike the other string setters, null falls back to "0" rather than an empty string,
     * matching the field's initial value.
     */
    public void setPrice(@Nullable String price) {
        if (price == null) {
            Log.e(TAG, "tried to set IAP Price to null. transformed into 0.");
            this.price = "0";
        } else {
            this.price = price;
        }
    }

    public void setProductId(@Nullable String productId) {
        if (productId == null) {
            Log.e(TAG, "tried to set IAP Product ID to null. transformed into an empty string.");
            this.productId = "";
        } else {
            this.productId = productId;
        }
    }

    /**
     * A null type falls back to INTERSTITIAL_AD instead of leaving the previous type in place.
     */
    public void setType(@Nullable IAPProduct.IAPType type) {
        if (type == null) {
            Log.e(TAG, "tried to set IAP Type to null. transformed into INTERSTITIAL_AD.");
            this.type = IAPProduct.IAPType.INTERSTITIAL_AD;
        } else {
            this.type = type;
        }
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setOrderInUi(int orderInUi) {
        this.orderInUi = orderInUi;
    }

    /**
     * Returns the stored int as-is, with no conversion to a boolean.
     */
    @Override
    public int isEnabled() {
        return enable;
    }

    /**
     * True for any non-zero value: 3 and -1 both give true, only 0 gives false.
     */
    @Override
    public boolean isAvailable() {
        return value != 0;
    }

    @NonNull
    @Override
    public String getButtonTitle() {
        // Product price is displayed in button.
        return price;
    }

    @NonNull
    @Override
    public String getTitle() {
        return name;
    }

    /**
     * Interstitial entries show no subtitle, so this is always the empty string.
     */
    @NonNull
    @Override
    public String getSubtitle() {
        return "";
    }

    @NonNull
    @Override
    public String getIconKey() {
        return iconImage;
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public boolean isStarterPack() {
        return false;
    }

    /**
     * Builds a new empty map on every call, so a caller that fills the result does not change this
     * entry.
     */
    @NonNull
    @Override
    public HashMap<String, String> getHashValue() {
        HashMap<String, String> returnValue = new HashMap<>();
        return returnValue;
    }

    @Override
    public int getOrder() {
        return orderInUi;
    }

    @NonNull
    public String getEventValue() {
        return eventValue;
    }

    @NonNull
    public String getIconImage() {
        return iconImage;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public int getEnable() {
        return enable;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public int getOrderInUi() {
        return orderInUi;
    }

    @NonNull
    public String getPrice() {
        return price;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public IAPProduct.IAPType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

}
