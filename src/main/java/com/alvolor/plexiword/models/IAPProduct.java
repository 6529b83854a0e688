/*
 * Models a purchasable product entry for the in-app purchase list and defines IAPType, the enum of
 * entry kinds that the ad entry classes also use for their type field. The static getType turns a
 * numeric type id into an IAPType, falling back to COIN. String setters replace null with a
 * default and log an error, so the annotated getters never return null. Unlike the ad entries, a
 * product is always available, shows its title, uses priceOff as its subtitle and decides the
 * starter-pack flag from the pattern of its product id.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

public class IAPProduct implements IAPAdapter.IAPAdapterModel {

    private static final String TAG = "IAP Adapter Model";

    private int value = 0;
    private int enable = 0;
    /**
     * Whole-number discount shown as the subtitle; it has no effect on price.
     */
    private int priceOff = 0;
    private int orderInUi = 0;

    @NonNull
    private String price = "0";
    @NonNull
    private String iconImage = "";
    @NonNull
    private String eventValue = "";
    @NonNull
    private String iapId = "";
    @NonNull
    private String name = "";
    @NonNull
    private String productId = "";
    /**
     * Defaults to COIN, which is also the fallback of both setType and the static getType.
     */
    @NonNull
    private IAPType type = IAPType.COIN;

    /**
     * Each constant carries a numeric code from 1 to 7; getType(int) maps codes back, so a new
     * constant also needs a new case there.
     */
    public enum IAPType {
        COIN(1),
        VIDEO_AD(2),
        SOCIAL_ITEM(3),
        OFFERWALL_AD(4),
        INTERSTITIAL_AD(5),
        DAILY_REWARD(6),
        DATA_NETWORK(7),
        ;
        private final int value;

        IAPType(final int newValue) {
            value = newValue;
        }

        public int getValue() { return value; }
    }

    public IAPProduct()  { }

    /**
     * Unknown ids fall to COIN through the default branch: 5 gives INTERSTITIAL_AD, while 1, 0 and
     * 9 all give COIN.
     */
    public static IAPType getType (int typeId) {
        switch (typeId) {
            case 2:
                return IAPType.VIDEO_AD;
            case 3:
                return IAPType.SOCIAL_ITEM;
            case 4:
                return IAPType.OFFERWALL_AD;
            case 5:
                return IAPType.INTERSTITIAL_AD;
            case 6:
                return IAPType.DAILY_REWARD;
            case 7:
                return IAPType.DATA_NETWORK;
            default:
                return IAPType.COIN;
        }
    }

    public void setEventValue(@Nullable String eventValue) {
        if (eventValue == null) {
            Log.e(TAG, "tried to set IAP Event Value to null. transformed into an empty string.");
            this.eventValue = "";
        } else {
            this.eventValue = eventValue;
        }
    }

    /**
     * Null becomes an empty string, so getIapId never returns null.
     */
    public void setIapId(@Nullable String iapId) {
        if (iapId == null) {
            Log.e(TAG, "tried to set IAP ID to null. transformed into an empty string.");
            this.iapId = "";
        } else {
            this.iapId = iapId;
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

    public void setName(@Nullable String name) {
        if (name == null) {
            Log.e(TAG, "tried to set IAP Name to null. transformed into an empty string.");
            this.name = "";
        } else {
            this.name = name;
        }
    }

    /**
     * Null becomes "0", the same value the field starts with, not an empty string.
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
     * A null type is replaced by COIN rather than rejected.
     */
    public void setType(@Nullable IAPType type) {
        if (type == null) {
            Log.e(TAG, "tried to set IAP Type to null. transformed into COIN.");
            this.type = IAPType.COIN;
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

    public void setPriceOff(int priceOff) {
        this.priceOff = priceOff;
    }

    public void setOrderInUi(int orderInUi) {
        this.orderInUi = orderInUi;
    }

    @Override
    public int isEnabled() {
        return enable;
    }

    /**
     * Always true; unlike the ad entries, value plays no part in availability.
     */
    @Override
    public boolean isAvailable() {
        return true;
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
     * Converts priceOff to decimal text: 25 gives "25", and 0 still gives the non-empty subtitle
     * "0".
     */
    @NonNull
    @Override
    public String getSubtitle() {
        // Product priceOff is displayed.
        return Integer.toString(priceOff);
    }

    @NonNull
    @Override
    public String getIconKey() {
        return iconImage;
    }

    /**
     * Products always show their title, whereas the ad entries hide it.
     */
    @Override

    public boolean isTitleVisible() {
        return true;
    }


    /**
     * String.matches must cover the whole id: any text, then any single character (the dot is
     * unescaped), then 'p', then a digit, then anything. "gems.p1" and "abcp2" give true; "p1"
     * gives false because one character must precede the 'p', and "xp" gives false for lack of a
     * digit.
     */
    @Override
    public boolean isStarterPack() { return getProductId().matches(".*.p\\d.*");}

    @NonNull
    @Override
    public HashMap<String, String> getHashValue() {
        // A new empty map is returned on each call, so changes by the caller are not kept here.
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
    public String getIapId() {
        return iapId;
    }

    @NonNull
    public String getIconImage() {
        return iconImage;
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

    public int getPriceOff() {
        return priceOff;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public IAPType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

}
